/*
 * List item container that finds its image and label children after inflation. While pressed, it
 * dims the image to half opacity. While selected, it shows the ic_scrollitem_bg background, but
 * only after useImageBackground() has been called. Items with an image and no label skip both
 * effects.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrador.vrcamera.R;

public class ScrollMenuItem extends RelativeLayout {
    ImageView mImageView;
    TextView mTextView;
    Boolean mIsImageBackground = false;

    public ScrollMenuItem(Context context) {
        super(context);
    }

    public ScrollMenuItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollMenuItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        mImageView = (ImageView) findViewById(R.id.id_index_item_image);
        mTextView = (TextView) findViewById(R.id.id_index_item_text);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (mImageView != null && mTextView == null) {
            return;
        } else if (mImageView != null && mTextView != null) {
            if (pressed) {
                // 128 of 255 is about half opacity; releasing the press restores 255.
                mImageView.setImageAlpha(128);
            } else {
                mImageView.setImageAlpha(255);
            }
            invalidate();
        }
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (mImageView != null && mTextView == null) {
            return;
        } else if (mImageView != null && mTextView != null) {
            if (selected) {
                // Without useImageBackground the background is left as it is, and selection only
                // triggers a redraw.
                if(mIsImageBackground){
                    setBackgroundResource(R.drawable.ic_scrollitem_bg);
                }
                invalidate();
            } else {
                if(mIsImageBackground){
                    // Deselecting sets a transparent background in place of ic_scrollitem_bg.
                    setBackgroundColor(0x00000000);
                }
                invalidate();
            }
        }
    }

    /**
     * One-way switch; nothing in this class turns it back off.
     */
    public void useImageBackground() {
        mIsImageBackground = true;
    }
}
