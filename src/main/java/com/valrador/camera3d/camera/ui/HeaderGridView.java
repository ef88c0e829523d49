/*
 * Wraps the adapter given to setAdapter in an inner adapter that puts one full row of positions
 * for each header in front of the items and shifts every item position by that amount before
 * delegating. addHeaderView fills the header list, and it must be done while no adapter is set,
 * because the wrapper reads that list on every call. Each header view sits in a frame that
 * measures itself to the grid's inner width, so it spans the row, and the other cells of that row
 * are invisible placeholders. Change notices from the wrapped adapter are passed on, so the grid
 * re-queries counts and views.
 */
package com.valrador.camera3d.camera.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header rows above its items. Each header takes one whole row, that is
 * getNumColumns() positions: the header itself in the first and blank cells after it. Item
 * positions seen by listeners therefore start at headers x columns.
 */
public class HeaderGridView extends GridView {

	/**
	 * The header's own view; the full-width frame holding it, which the adapter returns as the
	 * cell; the object getItem gives for that cell; and whether the cell is enabled.
	 */
	private static class Header {
		View view;
		ViewGroup viewContainer;
		Object data;
		boolean isSelectable;
	}

	/**
	 * Headers in the order added: header i fills positions i*columns up to i*columns+columns-1.
	 */
	private final List<Header> mHeaders = new ArrayList<Header>();
	private HeaderAdapter mHeaderAdapter;

	public HeaderGridView(Context context) {
		super(context);
	}

	public HeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HeaderGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Adds a header row; must be called before setAdapter. */
	public void addHeaderView(View v, Object data, boolean isSelectable) {
		// The wrapper counts headers on every call, so a header added later would shift every
		// position without any change notice to the grid; after setAdapter(null) adding is allowed
		// again.
		if (getAdapter() != null) {
			throw new IllegalStateException("Cannot add header view to grid -- setAdapter has already been called.");
		}
		Header header = new Header();
		// The FullWidthLayout lets the header span the whole row instead of one column's width.
		FrameLayout container = new FullWidthLayout(getContext());
		container.addView(v);
		header.view = v;
		header.viewContainer = container;
		header.data = data;
		header.isSelectable = isSelectable;
		mHeaders.add(header);
	}

	public void addHeaderView(View v) {
		addHeaderView(v, null, true);
	}

	public int getHeaderViewCount() {
		return mHeaders.size();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// A null adapter drops the wrapper as well, so nothing is shown, headers included, until
		// another adapter is set.
		if (adapter == null) {
			mHeaderAdapter = null;
			super.setAdapter(null);
			return;
		}
		mHeaderAdapter = new HeaderAdapter(adapter);
		super.setAdapter(mHeaderAdapter);
	}

	/**
	 * A column count below one would make the divisions and remainders in the adapter fail or
	 * misplace headers, so it counts as one column.
	 */
	private int columns() {
		int n = getNumColumns();
		return n > 0 ? n : 1;
	}

	/** The header cell, stretched over the whole row of the grid. */
	private class FullWidthLayout extends FrameLayout {
		FullWidthLayout(Context context) {
			super(context);
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// The width is the grid's measured width minus its horizontal padding, e.g. 720 with
			// 16 on each side gives an exact 688; before the grid has a width this is 0 or less
			// and the given spec is kept.
			int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
					- HeaderGridView.this.getPaddingRight();
			if (width > 0) {
				widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
			}
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	private class HeaderAdapter extends BaseAdapter {
		private final ListAdapter mAdapter;

		HeaderAdapter(ListAdapter adapter) {
			mAdapter = adapter;
			adapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					notifyDataSetChanged();
				}

				@Override
				public void onInvalidated() {
					notifyDataSetInvalidated();
				}
			});
		}

		/**
		 * E.g. 2 headers in a 3-column grid take positions 0 to 5, so the wrapped adapter's item 0
		 * sits at position 6.
		 */
		private int headerPositions() {
			return mHeaders.size() * columns();
		}

		@Override
		public int getCount() {
			return headerPositions() + mAdapter.getCount();
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False because the blank cells beside the headers are never enabled.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			int headers = headerPositions();
			if (position < headers) {
				// Only the first cell of a header row can be enabled, and only for a selectable
				// header; with 3 columns position 3 is header 1 and positions 4 and 5 are its
				// blanks.
				return position % columns() == 0 && mHeaders.get(position / columns()).isSelectable;
			}
			return mAdapter.isEnabled(position - headers);
		}

		@Override
		public Object getItem(int position) {
			int headers = headerPositions();
			if (position < headers) {
				// Blank cells give null.
				return position % columns() == 0 ? mHeaders.get(position / columns()).data : null;
			}
			return mAdapter.getItem(position - headers);
		}

		@Override
		public long getItemId(int position) {
			int headers = headerPositions();
			if (position < headers) {
				// Header and blank cells have no item id.
				return -1;
			}
			return mAdapter.getItemId(position - headers);
		}

		@Override
		public int getViewTypeCount() {
			// Item types, then one for header cells and one for the blank cells beside them.
			return mAdapter.getViewTypeCount() + 2;
		}

		@Override
		public int getItemViewType(int position) {
			int headers = headerPositions();
			if (position < headers) {
				// Header cells use ITEM_VIEW_TYPE_HEADER_OR_FOOTER, which the grid does not
				// recycle, while blanks use type count+1, past every item type, so they are
				// recycled only among themselves.
				return position % columns() == 0 ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
						: mAdapter.getViewTypeCount() + 1;
			}
			return mAdapter.getItemViewType(position - headers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headers = headerPositions();
			if (position < headers) {
				Header header = mHeaders.get(position / columns());
				if (position % columns() == 0) {
					// The same container is returned on every call, so the header keeps its view
					// and state.
					return header.viewContainer;
				}
				// A blank cell as tall as the header, so the row keeps the header's height.
				View blank = convertView != null ? convertView : new View(parent.getContext());
				blank.setVisibility(View.INVISIBLE);
				// This is the container's laid-out height, so it is 0 until the header has been
				// laid out.
				blank.setMinimumHeight(header.viewContainer.getHeight());
				return blank;
			}
			// Items get the shifted position together with the grid's convertView.
			return mAdapter.getView(position - headers, convertView, parent);
		}
	}
}
