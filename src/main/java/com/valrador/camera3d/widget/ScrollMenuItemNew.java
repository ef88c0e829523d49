/*
 * FrameLayout list item that finds its image and label children after inflation. While selected,
 * it shows the ic_scrollitem_bg background; when not selected, the background is transparent.
 * Items with an image but no label keep their background. setPressed keeps only the base press
 * behavior.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrador.vrcamera.R;

public class ScrollMenuItemNew extends FrameLayout {
    ImageView mImageView;
    TextView mTextView;
    Boolean mIsImageBackground = false;

    public ScrollMenuItemNew(Context context) {
        super(context);
    }

    public ScrollMenuItemNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollMenuItemNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Either field stays null when its id is missing from the inflated children.
        mImageView = (ImageView) findViewById(R.id.id_index_item_image);
        mTextView = (TextView) findViewById(R.id.id_index_item_text);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (mImageView != null && mTextView == null) {
            return;
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (mImageView != null && mTextView == null) {
            // The background swaps only when both children are present; with a null image nothing
            // changes.
            return;
        } else if (mImageView != null && mTextView != null) {
            if (selected) {
                setBackgroundResource(R.drawable.ic_scrollitem_bg);
                invalidate();
            } else {
                // 0x00000000 is fully transparent.
                setBackgroundColor(0x00000000);
                invalidate();
            }
        }
    }

    public void useImageBackground() {
        mIsImageBackground = true;
    }
}
