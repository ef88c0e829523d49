/*
 * Owns the item views inside a scroll bar's LinearLayout and mirrors the selection into the
 * adapter's focus index, so the adapter keeps it across rebuilds. No item can be found until
 * initDatas has run. A click and setFocusItem both first clear the selected state of every item,
 * so at most one item stays selected.
 */
package com.valrador.camera3d.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The item row shared by S3dHorizontalScrollView and S3dScrollView: builds the item views from an
 * S3dScrollViewAdapter, keeps one item selected and reports clicks with the item's position.
 */
class ScrollBarItems {
    private final LinearLayout mContainer;
    /**
     * This holds item views only, in adapter order; separators live only in mContainer, so indexes
     * here match adapter positions.
     */
    private final List<View> mItems = new ArrayList<View>();
    private S3dScrollViewAdapter mAdapter;
    private S3dHorizontalScrollView.OnItemClickListener mListener;

    ScrollBarItems(LinearLayout container) {
        mContainer = container;
    }

    void setOnItemClickListener(S3dHorizontalScrollView.OnItemClickListener listener) {
        mListener = listener;
    }

    /** Replaces the items with the adapter's; the adapter's focus index, if any, is selected. */
    void initDatas(S3dScrollViewAdapter adapter) {
        mAdapter = adapter;
        mContainer.removeAllViews();
        mItems.clear();
        boolean vertical = mContainer.getOrientation() == LinearLayout.VERTICAL;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A separator goes before every item but the first, so n items get n-1 separators.
            if (i > 0 && adapter.hasSeparator()) {
                View separator = new View(mContainer.getContext());
                separator.setBackgroundColor(0x33ffffff);
                mContainer.addView(separator, vertical
                        ? new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1)
                        : new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // The position is copied into a final local so each click listener keeps its own
            // position.
            final int position = i;
            // No view is recycled: each rebuild asks the adapter for fresh views.
            View item = adapter.getView(i, null, mContainer);
            item.setClickable(true);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearSelection();
                    v.setSelected(true);
                    // The click writes the focus into the adapter before the listener runs, so the
                    // listener already sees the new focus index.
                    mAdapter.setFocusIndex(position);
                    if (mListener != null) {
                        mListener.onClick(v, position);
                    }
                }
            });
            mContainer.addView(item);
            mItems.add(item);
        }
        // A negative focus index means nothing is selected; an index past the end is ignored by
        // setFocusItem.
        if (adapter.getFocusIndex() >= 0) {
            setFocusItem(adapter.getFocusIndex());
        }
    }

    /** Selects the item at index without reporting a click; returns it, or null when out of range. */
    View setFocusItem(int index) {
        View item = getItemByIndex(index);
        if (item == null) {
            return null;
        }
        clearSelection();
        item.setSelected(true);
        if (mAdapter != null) {
            mAdapter.setFocusIndex(index);
        }
        return item;
    }

    View getItemByIndex(int index) {
        // Out-of-range indexes, including the -1 set by reset, give null instead of throwing.
        if (index < 0 || index >= mItems.size()) {
            return null;
        }
        return mItems.get(index);
    }

    View getFocusedItem() {
        return mAdapter == null ? null : getItemByIndex(mAdapter.getFocusIndex());
    }

    /** No item selected. */
    void reset() {
        clearSelection();
        if (mAdapter != null) {
            // A focus index of -1 makes getFocusedItem return null, so a later scroll to the focus
            // does nothing.
            mAdapter.setFocusIndex(-1);
        }
    }

    private void clearSelection() {
        for (View item : mItems) {
            item.setSelected(false);
        }
    }
}
