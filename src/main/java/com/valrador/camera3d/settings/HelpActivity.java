/*
 * Opens a title-less page whose back area closes it and whose web view loads one of two bundled
 * HTML help pages, chosen by an int extra.
 */
package com.valrador.camera3d.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.widget.BackView;
import com.valrador.vrcamera.R;

/**
 * Help pages from the assets: extra "helpType" 0 (the default) is how to take a 3D photo, 1 is
 * the VR help.
 */
public class HelpActivity extends BaseActivity {
	public static final int HELP_TYPE_3D_CAMERA = 0;
	public static final int HELP_TYPE_VR = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// This must precede setContentView, which fixes the window's features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_help);
		BackView back = (BackView) findViewById(R.id.back_area);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView content = (WebView) findViewById(R.id.content);
		// Any value other than HELP_TYPE_VR, including a missing extra or an unknown number, shows
		// the camera help.
		int helpType = getIntent().getIntExtra("helpType", HELP_TYPE_3D_CAMERA);
		content.loadUrl(helpType == HELP_TYPE_VR ? "file:///android_asset/vr_help.html"
				: "file:///android_asset/camera_help.html");
	}
}
