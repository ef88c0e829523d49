/*
 * A FrameLayout list item that finds its image and text children once inflation ends and changes
 * its own background on selection. It shows a group background drawable when selected and a
 * transparent one when not.
 */
package com.valrador.camera3d.movie.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrador.vrcamera.R;

public class SelectorGroupItem  extends FrameLayout {
    ImageView mImageView;
    TextView mTextView;
    Boolean mIsImageBackground = false;

    public SelectorGroupItem(Context context) {
        super(context);
    }

    public SelectorGroupItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorGroupItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    @Override
	protected void onFinishInflate() {
        // Both lookups give null when the inflated layout lacks those ids, and the checks below
        // rely on that.
        mImageView = (ImageView) findViewById(R.id.id_index_item_image);
        mTextView = (TextView) findViewById(R.id.id_index_item_text);
	}

	@Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);

        if (mImageView != null && mTextView == null) {

        }


    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // The background only changes when both children were found, so an item inflated without
        // them keeps its background whatever the selection.
        if (mImageView != null && mTextView != null) {
            if (selected) {
                    setBackgroundResource(R.drawable.ic_paster_group_bg);
                    invalidate();
            } else {
                	setBackgroundColor(Color.TRANSPARENT);
                    invalidate();
            }
        }

    }



    public void useImageBackground() {
        mIsImageBackground = true;
    }

}
