package com.valrador.camera3d.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.List;

/**
 * Base of the app's screens: keeps the context and the caller's "ActivityInfo" and
 * "ActivityAlbumType" extras. Subclasses set their own content after requesting window features.
 */
public class BaseActivity extends Activity {
	protected Context mContext;
	protected String mStartFromActivity;
	protected String mStartAlbumType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		Intent intent = getIntent();
		if (intent != null) {
			mStartFromActivity = intent.getStringExtra("ActivityInfo");
			mStartAlbumType = intent.getStringExtra("ActivityAlbumType");
		}
	}

	protected void showToast(int resId) {
		Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
	}

	protected void startActivity(Class<?> clazz) {
		startActivity(new Intent(this, clazz));
	}

	/** True while one of this app's processes is in the foreground. */
	public boolean isAppOnForeground() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.processName.equals(getPackageName())
					&& info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return true;
			}
		}
		return false;
	}
}
