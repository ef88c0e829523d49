/*
 * List item container that looks up its image and label children after inflation. While selected,
 * it shows the ic_scrollitem_bg drawable as its background; when not selected, the background is
 * transparent. An item with an image but no label keeps its background unchanged. setPressed keeps
 * only the base press behavior.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrador.vrcamera.R;

public class ScrollFilterItem extends RelativeLayout {
    ImageView mImageView;
    TextView mTextView;
    Boolean mIsImageBackground = false;

    public ScrollFilterItem(Context context) {
        super(context);
    }

    public ScrollFilterItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollFilterItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        // Children are found by id; if either id is absent from the layout, that field stays null.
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
        // The background swaps only when both image and label are present; with a null image
        // nothing changes.
        if (mImageView != null && mTextView == null) {
            return;
        } else if (mImageView != null && mTextView != null) {
            if (selected) {
                setBackgroundResource(R.drawable.ic_scrollitem_bg);
                invalidate();
            } else {
                // 0x00000000 is fully transparent, which clears the selection background.
                setBackgroundColor(0x00000000);
                invalidate();
            }
        }
    }

    public void useImageBackground() {
        mIsImageBackground = true;
    }
}
