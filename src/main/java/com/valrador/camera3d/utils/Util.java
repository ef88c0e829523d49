/*
 * Reads the installed version name and converts dp to pixels.
 */
package com.valrador.camera3d.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class Util {
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields an empty string.
			return "";
		}
	}

	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5, not 4.
		return (int) (dpValue * scale + 0.5f);
	}
}
