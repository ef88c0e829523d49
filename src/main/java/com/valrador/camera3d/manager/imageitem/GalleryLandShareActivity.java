/*
 * Shows a share menu for the URIs in the urilist extra, using the mediatype extra as the media
 * type with 2 as the default. The window is full screen and pinned to the bottom, and the
 * container starts hidden before ShareTool takes it over. Finishing a share returns RESULT_OK,
 * backing out returns RESULT_CANCELED, and both close the activity.
 */
package com.valrador.camera3d.manager.imageitem;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.vrcamera.R;

import java.util.ArrayList;

public class GalleryLandShareActivity extends BaseActivity {

	private LinearLayout mShareContainer = null;
	private ArrayList<Uri> uris = null;
	private int mediaType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Transparent);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		initView();
		// Read after initView, so mShareContainer is already set when the menu is shown.
		uris = getIntent().getParcelableArrayListExtra("urilist");
		mediaType = getIntent().getIntExtra("mediatype", 2);
		// With an empty list no ShareTool is built and no menu is shown.
		if (!(uris.isEmpty()) && mShareContainer != null) {
			String sTitle = mContext.getResources().getString(R.string.share);
			ShareTool st = new ShareTool(mContext, sTitle, mediaType, uris, "");
			st.setDoneListener(new ShareTool.shareDoneListener() {
				@Override
				public void onShareDone() {
					setResult(Activity.RESULT_OK);
					finish();
				}

				@Override
				public void onReturn() {
					setResult(Activity.RESULT_CANCELED);
					finish();
				}
			});
			// The menu is placed in the hidden container; the listener above decides the result.
			st.showShareMenu(mShareContainer);

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		setContentView(R.layout.gallery_share_activity);
		getWindow().setGravity(Gravity.BOTTOM);
		mShareContainer = (LinearLayout) findViewById(R.id.share_container);
		mShareContainer.setVisibility(View.GONE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
