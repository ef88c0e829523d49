/*
 * Lists the files of a failed upload batch in a grid, reading them from the stereolist extra that
 * UpLoad.showFailList puts into the intent. The back area just finishes the activity, and when it
 * is finishing, onPause clears and drops the list.
 */
package com.valrador.camera3d.manager.thrift;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.domain.UploadFileInfo;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.vrcamera.R;

import java.util.List;

public class UploadFailActivity extends BaseActivity {

	private final String TAG = "UploadFailActivity";
	private List<UploadFileInfo> mItemList;
	private GridView mListView;
	private UpLoadFailAdapter mAdapter;
	private LinearLayout mBackImg;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // A window feature has to be requested before content is set, so this comes ahead of
		 // setContentView.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		CamLog.d(TAG, "oncreateonCreate");
		setContentView(R.layout.gallery_upload_fail_list);
		// The unchecked cast assumes the extra is a List of UploadFileInfo, as UpLoad supplies.
		mItemList = (List<UploadFileInfo>) getIntent().getSerializableExtra(
				"stereolist");
		mListView = (GridView) findViewById(R.id.lv_image_upload_fail);
		mAdapter = new UpLoadFailAdapter(this, mItemList);
		mListView.setAdapter(mAdapter);
		mBackImg = (LinearLayout) findViewById(R.id.cancel_tv);
		mBackImg.setClickable(true);
		mBackImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The list is cleared only when finishing, so a plain pause keeps the grid's data intact.
		if (isFinishing()) {
			mItemList.clear();
			mItemList = null;
		}
	}

}
