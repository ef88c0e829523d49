/*
 * Forwards each call to android.util.Log at the matching level, with the tag unchanged.
 */
package com.valrador.camera3d.utils;

import android.util.Log;

/** The app's log calls, forwarded to android.util.Log. */
public class CamLog {
	public static void d(String tag, String msg) {
		// String.valueOf turns a null message into the text "null" before it reaches Log.
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
