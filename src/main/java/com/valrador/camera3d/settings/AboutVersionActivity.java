/*
 * Shows a title-less page whose back area closes it and whose text fills the about_version_name
 * format with the installed version name.
 */
package com.valrador.camera3d.settings;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.valrador.camera3d.base.BaseActivity;
import com.valrador.camera3d.utils.Util;
import com.valrador.camera3d.widget.BackView;
import com.valrador.vrcamera.R;

/**
 * The "about version" page opened from AboutActivity: the app's name and installed version.
 */
public class AboutVersionActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call comes ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_version);
		BackView backArea = (BackView) findViewById(R.id.back_area);
		backArea.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		TextView version = (TextView) findViewById(R.id.aboutVersionName);
		// When the package info can't be read, Util.getVersionName gives an empty string, so the
		// format is filled with nothing.
		version.setText(String.format(getString(R.string.about_version_name),
				Util.getVersionName(getApplicationContext())));
	}
}
