package com.valrador.camera3d;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.utils.PreferencesUtils;

/**
 * The app's entry: the guide while "pref_show_guide_key" is true (the guides clear it when they
 * close), else the home. A 3D phone gets MainActivity, any other phone the VR home.
 */
public class LauncherActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean is3DPhone = Cam3dApp.getInstance().is3DPhone();
		Class<?> next;
		if (PreferencesUtils.getBoolean(this, "pref_show_guide_key", true)) {
			next = is3DPhone ? GuideActivity.class : VRGuideActivity.class;
		} else {
			next = is3DPhone ? MainActivity.class : VRMainActivity.class;
		}
		startActivity(new Intent(this, next));
		finish();
	}
}
