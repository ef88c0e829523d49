/*
 * Plain holder of the state read by EditorMainView's second constructor: the focused bar item,
 * whether each navigation button is shown untinted, and the bitmap to display.
 */
package com.valrador.camera3d.photoeditor;

import android.graphics.Bitmap;

public class EditorMainViewAdaptor {
	public int mFocusItem;

	public boolean mPreviousButton;

	public boolean mNextButton;

	public Bitmap mBmpShow;

	public EditorMainViewAdaptor(int focusItem, boolean previous, boolean next, Bitmap show) {
		mFocusItem = focusItem;
		mPreviousButton = previous;
		mNextButton = next;
		mBmpShow = show;
	}
}
