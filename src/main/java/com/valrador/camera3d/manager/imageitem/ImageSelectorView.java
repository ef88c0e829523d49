package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * The scrolling row of picked pictures in the selection bar. Its cells come from an
 * ImageSelectorAdapter; a REMOVE also takes the item out of the adapter.
 */
public class ImageSelectorView extends HorizontalScrollView {

    public enum CHANGE_MODE {
        ADD, REMOVE
    }

    private final LinearLayout mContainer;

    public ImageSelectorView(Context context) {
        this(context, null);
    }

    public ImageSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /** Rebuilds every cell from the adapter, so each close button reports its current position. */
    public void initDatas(ImageSelectorAdapter adapter) {
        mContainer.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            View cell = adapter.getView(i, null, mContainer);
            if (cell != null) {
                mContainer.addView(cell);
            }
        }
    }

    public void update(ImageSelectorAdapter adapter, CHANGE_MODE mode, int position, View view) {
        if (mode == CHANGE_MODE.ADD) {
            View cell = adapter.getView(position, null, mContainer);
            if (cell != null) {
                mContainer.addView(cell);
                post(new Runnable() {
                    @Override
                    public void run() {
                        fullScroll(FOCUS_RIGHT);
                    }
                });
            }
        } else {
            adapter.removeItem(position);
            initDatas(adapter);
        }
    }
}
