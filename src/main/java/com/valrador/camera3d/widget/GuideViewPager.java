/*
 * Paints a bitmap behind the pager's child views on every draw, so the pages slide over it.
 */
package com.valrador.camera3d.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** The home's pager: draws one background picture behind its pages, stretched over all of them. */
public class GuideViewPager extends ViewPager {
	private Bitmap mBackground;
	private final Rect mDst = new Rect();

	public GuideViewPager(Context context) {
		super(context);
	}

	public GuideViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBackGroud(Bitmap bitmap) {
		mBackground = bitmap;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (mBackground != null && getAdapter() != null) {
			int pages = Math.max(1, getAdapter().getCount());
			// The target is the view width times the page count: 3 pages on a 1080px pager give
			// 0..3240. The minimum of 1 keeps one screen width when the adapter is empty.
			mDst.set(0, 0, getWidth() * pages, getHeight());
			canvas.drawBitmap(mBackground, null, mDst, null);
		}
		// This is drawn after the background so the pages stay on top of it.
		super.dispatchDraw(canvas);
	}
}
