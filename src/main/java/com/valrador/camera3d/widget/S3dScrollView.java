/*
 * A vertical bar of items. It builds a vertical LinearLayout as its only child and hands it to a
 * ScrollBarItems, which builds the items, tracks the selection and reports clicks. This class only
 * adds scrolling. Selecting an item in code, or calling onResume, posts a smooth scroll that
 * centres the selected item vertically.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * The vertical bar used in landscape: the same items and clicks as S3dHorizontalScrollView, one
 * under the other.
 */
public class S3dScrollView extends ScrollView {

    private final ScrollBarItems mItems;

    public S3dScrollView(Context context) {
        this(context, null);
    }

    public S3dScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds a single child, so every item goes into this container. It wraps its
        // content height so it can grow taller than the bar and scroll.
        addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mItems = new ScrollBarItems(container);
    }

    public void setOnItemClickListener(S3dHorizontalScrollView.OnItemClickListener listener) {
        mItems.setOnItemClickListener(listener);
    }

    public void initDatas(S3dScrollViewAdapter adapter) {
        mItems.initDatas(adapter);
    }

    public void setFocusItem(int index) {
        // The bar scrolls only for an index in range; out of range, setFocusItem returns null and
        // nothing moves.
        if (mItems.setFocusItem(index) != null) {
            scrollToFocus();
        }
    }

    public View getItemByIndex(int index) {
        return mItems.getItemByIndex(index);
    }

    public void reset() {
        mItems.reset();
        // scrollTo jumps at once, unlike the smooth scroll used after a selection.
        scrollTo(0, 0);
    }

    /** Back on screen the bar is laid out again, so the selected item is brought into view. */
    public void onResume() {
        scrollToFocus();
    }

    private void scrollToFocus() {
        final View item = mItems.getFocusedItem();
        if (item != null) {
            // The scroll is posted so the item's top and the bar's height are read after the
            // pending layout; right after initDatas they can still be 0.
            post(new Runnable() {
                @Override
                public void run() {
                    // This centres the item: with a 600px bar, an 80px item at top 900 scrolls to
                    // 900 - 260 = 640. The max clamps items near the top to 0.
                    smoothScrollTo(0, Math.max(0, item.getTop() - (getHeight() - item.getHeight()) / 2));
                }
            });
        }
    }
}
