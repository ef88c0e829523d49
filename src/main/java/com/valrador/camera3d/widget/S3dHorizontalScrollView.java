package com.valrador.camera3d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A horizontal bar of tool or item icons filled from an S3dScrollViewAdapter. A tap selects the item
 * and reports it to the OnItemClickListener with its position.
 */
public class S3dHorizontalScrollView extends HorizontalScrollView {

    public interface OnItemClickListener {
        void onClick(View view, int position);
    }

    private final ScrollBarItems mItems;

    public S3dHorizontalScrollView(Context context) {
        this(context, null);
    }

    public S3dHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mItems = new ScrollBarItems(container);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItems.setOnItemClickListener(listener);
    }

    public void initDatas(S3dScrollViewAdapter adapter) {
        mItems.initDatas(adapter);
    }

    /** Selects the item and scrolls it into view. */
    public void setFocusItem(int index) {
        final View item = mItems.setFocusItem(index);
        if (item != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    smoothScrollTo(Math.max(0, item.getLeft() - (getWidth() - item.getWidth()) / 2), 0);
                }
            });
        }
    }

    public View getItemByIndex(int index) {
        return mItems.getItemByIndex(index);
    }

    /** Clears the selection and goes back to the first item. */
    public void reset() {
        mItems.reset();
        scrollTo(0, 0);
    }
}
