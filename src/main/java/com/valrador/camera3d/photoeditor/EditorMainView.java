/*
 * Builds the editor's main screen: a header with previous, next, back and save controls, and a
 * footer selection bar of editing tools, on top of the base editor view that holds the photo. Each
 * control only posts a message through EditorMsgManager, so the receiver of that message decides
 * what a press does. Optional state from an EditorMainViewAdaptor sets which navigation buttons
 * look enabled and which bar item is focused. Without an adaptor, both buttons are tinted and no
 * focus is set. initView and showMainBar both read mAdaptor, which is why the second constructor
 * stores it before calling them.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.camera3d.widget.S3dScrollView;
import com.valrador.camera3d.widget.S3dScrollViewAdapter;
import com.valrador.vrcamera.R;

import java.util.ArrayList;
import java.util.Arrays;

public class EditorMainView extends EditorModeView {

	/**
	 * Null when the view is built from a bare bitmap or after onReset; it is read only while the
	 * constructors run.
	 */
	private EditorMainViewAdaptor mAdaptor;

	private View mBackButton;

	private View mSaveButton;

	private ImageView mPreviousButton;

	private ImageView mNextButton;

	public EditorMainView(Activity mainActivity, boolean landScape, ViewGroup rootView, Bitmap bmp) {
		// Picks the landscape or portrait header and selection-bar layouts. The base constructor
		// inflates them into rootView and shows the bitmap before this class's fields are set.
		super(mainActivity, landScape, rootView, landScape ? R.layout.editor_header_land
				: R.layout.editor_header, landScape ? R.layout.editor_selection_bar_land
				: R.layout.editor_selection_bar, bmp);
		initView();
		showMainBar();
	}

	public EditorMainView(Activity mainActivity, boolean landScape, ViewGroup rootView, EditorMainViewAdaptor adaptor) {
		// The bitmap comes from the adaptor when there is one, so a null adaptor yields no photo,
		// since setPhoto ignores a null bitmap.
		super(mainActivity, landScape, rootView, landScape ? R.layout.editor_header_land
				: R.layout.editor_header, landScape ? R.layout.editor_selection_bar_land
				: R.layout.editor_selection_bar, adaptor != null ? adaptor.mBmpShow : null);
		// Must be assigned before initView and showMainBar, which read it to set button tints and
		// focus.
		mAdaptor = adaptor;
		initView();
		showMainBar();
	}

	private void initView() {
		// A button gets a fixed color filter when its adaptor flag is false or there is no
		// adaptor, and is shown untinted when the flag is true. The click listener is attached
		// either way.
		mPreviousButton = (ImageView) mRootView.findViewById(R.id.previous);
		if (mAdaptor != null) {
			if (mAdaptor.mPreviousButton)
				mPreviousButton.clearColorFilter();
			else
				mPreviousButton.setColorFilter(0xff666666);
		} else
			mPreviousButton.setColorFilter(0xff666666);
		mPreviousButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// change photo: 0 = previous
				EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_NAV_IMAGE, 0);
			}

		});

		mNextButton = (ImageView) mRootView.findViewById(R.id.next);
		if (mAdaptor != null) {
			if (mAdaptor.mNextButton)
				mNextButton.clearColorFilter();
			else
				mNextButton.setColorFilter(0xff666666);
		} else
			mNextButton.setColorFilter(0xff666666);
		mNextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// change photo: 1 = next
				EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_NAV_IMAGE, 1);
			}

		});

		mBackButton = mRootView.findViewById(R.id.textview_back);
		mBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Back and save carry no state; their argument is always 0.
				EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_BACK, 0);
			}

		});

		mSaveButton = mRootView.findViewById(R.id.textview_save);
		mSaveButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PRESS_SAVE_BUTTON, 0);
			}

		});
	}

	private void showMainBar() {
		if (mIsLandScape) {
			// Landscape gets a single filter item while portrait gets eight tools. The click
			// position sent below is the index into this list, so reordering the items changes
			// what receivers get.
			mSelectionBarDatas = new ArrayList<S3dScrollViewAdapter.ItemData>(
					Arrays.asList(new S3dScrollViewAdapter.ItemData[] {
							new S3dScrollViewAdapter.ItemData(R.drawable.ic_editor_filter_3d, mActivity
									.getString(R.string.photoeditor_filter))}));
		} else {
			mSelectionBarDatas = new ArrayList<S3dScrollViewAdapter.ItemData>(
					Arrays.asList(new S3dScrollViewAdapter.ItemData[] {
							new S3dScrollViewAdapter.ItemData(R.drawable.ic_beauty, mActivity
									.getString(R.string.photoeditor_onekey)),
							new S3dScrollViewAdapter.ItemData(R.drawable.ic_editor_filter, mActivity
									.getString(R.string.photoeditor_filter)),
							new S3dScrollViewAdapter.ItemData(R.drawable.ic_skinwhite, mActivity
									.getString(R.string.photoeditor_skinwhite)),
							new S3dScrollViewAdapter.ItemData(R.drawable.ic_buffing, mActivity
									.getString(R.string.photoeditor_buffing)),
							new S3dScrollViewAdapter.ItemData(R.drawable.ic_paster, mActivity
									.getString(R.string.photoeditor_paster)),
							new S3dScrollViewAdapter.ItemData(R.drawable.ic_scene, mActivity
									.getString(R.string.photoeditor_scene)),
							new S3dScrollViewAdapter.ItemData(R.drawable.ic_editor_frame, mActivity
									.getString(R.string.photoeditor_frame)),
							new S3dScrollViewAdapter.ItemData(R.drawable.ic_editor_text, mActivity
									.getString(R.string.photoeditor_text))}));
		}
		mSelectionBarAdapter = new S3dScrollViewAdapter(mActivity, mSelectionBarDatas, false,
				R.layout.editor_main_view_item, true);
		// The branch follows the widget type found under id_selectionbar in the inflated layout,
		// not mIsLandScape. It also decides which message a tap sends.
		if (mSelectionBar instanceof S3dScrollView) {
			((S3dScrollView) mSelectionBar).setOnItemClickListener(new S3dHorizontalScrollView.OnItemClickListener() {

				@Override
				public void onClick(View view, int position) {
					// Marks the tapped item selected, then posts its position as arg1 with arg2
					// fixed at 0.
					view.setSelected(true);
					EditorMsgManager.sendMsgWithArg2(EditorMsgManager.MSG_PRESS_PHOTO_BEAUTY_3D_ITEM,
							position, 0);
				}
			});
			((S3dScrollView) mSelectionBar).initDatas(mSelectionBarAdapter);
			// A focus item of 0 is never applied, so the first item keeps whatever focus the
			// widget gives it by default.
			if (mAdaptor != null && mAdaptor.mFocusItem != 0) {
				((S3dScrollView) mSelectionBar).setFocusItem(mAdaptor.mFocusItem);
			}
		} else {
			// Only this branch sets the bar background.
			mRootView.findViewById(R.id.id_selectionbar_layout).setBackgroundResource(
					R.drawable.ic_mainbar_bg);
			((S3dHorizontalScrollView) mSelectionBar)
					.setOnItemClickListener(new S3dHorizontalScrollView.OnItemClickListener() {

						@Override
						public void onClick(View view, int position) {
							view.setSelected(true);
							EditorMsgManager.sendMsgWithArg2(
									EditorMsgManager.MSG_PRESS_PHOTO_BEAUTY_ITEM, position, 0);
						}
					});
			((S3dHorizontalScrollView) mSelectionBar).initDatas(mSelectionBarAdapter);
			if (mAdaptor != null && mAdaptor.mFocusItem != 0) {
				((S3dHorizontalScrollView) mSelectionBar).setFocusItem(mAdaptor.mFocusItem);
			}
		}
		// Redraws the footer after the bar's items are filled in.
		mRootView.findViewById(R.id.footer_layout).invalidate();
	}

	/**
	 * Applies the same tint rule as initView for later updates. For example,
	 * setNavButtonStatus(false, true) tints previous and clears the filter on next.
	 */
	public void setNavButtonStatus(boolean previous, boolean next) {
		if (previous)
			mPreviousButton.clearColorFilter();
		else
			mPreviousButton.setColorFilter(0xff666666);
		if (next)
			mNextButton.clearColorFilter();
		else
			mNextButton.setColorFilter(0xff666666);
	}

	@Override
	public void onReset() {
		super.onReset();
		// Drops the adaptor, and with it this view's reference to the adaptor's bitmap, after the
		// base class has emptied the header and footer.
		mAdaptor = null;
	}
}
