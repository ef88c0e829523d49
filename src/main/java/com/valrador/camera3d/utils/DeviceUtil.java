/*
 * Each call reads the context's display metrics afresh, so unlike Constant the sides are not
 * sorted by length.
 */
package com.valrador.camera3d.utils;

import android.content.Context;

/** Current screen size in pixels. */
public class DeviceUtil {
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
