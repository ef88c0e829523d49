/*
 * Runs the filter editing mode: it sets the screen title, fills the selection bar from the filter
 * names and icons resources, and handles bar taps itself. A tap posts MSG_PRESS_FILTER_ITEM with
 * the position, marks the item selected and shows the compare button.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.camera3d.widget.S3dScrollView;
import com.valrador.camera3d.widget.S3dScrollViewAdapter;
import com.valrador.vrcamera.R;

import java.util.ArrayList;

public class EditorFilterView extends EditorModeView implements S3dHorizontalScrollView.OnItemClickListener  {

	public EditorFilterView(Activity act, boolean isLandScape,
			ViewGroup root, Bitmap photo) {

		super(act, isLandScape, root, isLandScape ? R.layout.editor_footer_scroll_land
				: R.layout.editor_footer_scroll, photo);

		initView();
		showFilterBar();

	}

	private void initView() {
		if (mTitleView != null) {
			mTitleView.setText(R.string.photoeditor_filter);
		}
	}

	private void showFilterBar() {
		// Without a selection bar, the whole setup is skipped.
		if (mSelectionBar != null) {
			mNameList = mActivity.getResources().getStringArray(R.array.camera_filter_names);
			TypedArray iconsArr = mActivity.getResources().obtainTypedArray(R.array.camera_filter_icons);
			mSelectionBarDatas = new ArrayList<S3dScrollViewAdapter.ItemData>();
			// The names array drives the loop; getResourceId returns 0 for an icon index that has
			// no resource.
			for (int i = 0; i < mNameList.length; i++) {
				mSelectionBarDatas.add(new S3dScrollViewAdapter.ItemData(iconsArr.getResourceId(i, 0),
						mNameList[i]));
			}
			// The TypedArray is recycled after its last read, as Android requires.
			iconsArr.recycle();

			mSelectionBarAdapter = new S3dScrollViewAdapter(mActivity,
					mSelectionBarDatas, true, R.layout.editor_filter_item);
			if (mSelectionBar instanceof S3dScrollView) {
				((S3dScrollView) mSelectionBar).setOnItemClickListener(this);
				((S3dScrollView) mSelectionBar).initDatas(mSelectionBarAdapter);

			} else {
				((S3dHorizontalScrollView) mSelectionBar).setOnItemClickListener(this);
				((S3dHorizontalScrollView) mSelectionBar).initDatas(mSelectionBarAdapter);
			}
			
			mActivity.findViewById(R.id.editor_root).invalidate();
		}
	}

	@Override
	public void onClick(View v, int pos) {
		// The short cast leaves positions 0 to 32767 unchanged; for example, 4 stays 4.
		EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_PRESS_FILTER_ITEM, (short) pos);
		v.setSelected(true);
		
		showCmpButton(true);


	}
}
