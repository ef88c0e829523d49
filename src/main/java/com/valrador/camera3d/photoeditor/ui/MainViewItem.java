/*
 * A FrameLayout list item that looks up its image and text children after inflation and, once
 * useImageBackground() has been called, swaps between a highlight drawable and a transparent
 * background as its selection changes.
 */
package com.valrador.camera3d.photoeditor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrador.vrcamera.R;

public class MainViewItem extends FrameLayout {

    ImageView mImageView;
    TextView mTextView;
    
    Boolean mIsImageBackground = false;

    public MainViewItem(Context context) {
        super(context);
    }

    public MainViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainViewItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
    protected void onFinishInflate() {
        // Children are found by id, so the inflated layout must contain both ids for the selection
        // background to change.
        mImageView = (ImageView) findViewById(R.id.id_index_item_image);
        mTextView = (TextView) findViewById(R.id.id_index_item_text);
    }

    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if( mImageView!=null && mTextView==null) {
        }
    }

    public void setSelected(boolean selected) {
        super.setSelected(selected);
        
        // The background changes only when both children exist and useImageBackground() was
        // called; otherwise only the base selection state changes.
        if( mImageView!=null && mTextView!=null && mIsImageBackground) {
            if (selected) {
                setBackgroundResource(R.drawable.ic_scrollitem_bg);
                invalidate();
            } else {
                // Colour 0 is fully transparent ARGB, clearing the highlight.
                setBackgroundColor(0);
                invalidate();
            }
        }
    }
    
    /**
     * Has to be called before selection changes for the highlight to show.
     */
    public void useImageBackground() {
        mIsImageBackground = true;
    }
}
