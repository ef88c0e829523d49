package com.valrador.camera3d.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.Surface;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Camera helpers. */
public class CameraUtil {
	private static float sPixelDensity = 1;

	/** Reads the display density once, when the application starts. */
	public static void initialize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		sPixelDensity = metrics.density;
	}

	/** True when the camera with this id faces the user. */
	public static boolean isFrontCameraIntent(int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
	}

	/** The display's rotation from its natural orientation, in degrees (0, 90, 180, 270). */
	public static int getDisplayRotation(Activity activity) {
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		switch (rotation) {
		case Surface.ROTATION_90:
			return 90;
		case Surface.ROTATION_180:
			return 180;
		case Surface.ROTATION_270:
			return 270;
		default:
			return 0;
		}
	}

	/** True when the device's natural orientation is portrait (phones), false for landscape ones. */
	public static boolean isDefaultToPortrait(Activity activity) {
		int rotation = getDisplayRotation(activity);
		int orientation = activity.getResources().getConfiguration().orientation;
		boolean portraitNow = orientation == Configuration.ORIENTATION_PORTRAIT;
		// At 0 or 180 the current orientation is the natural one; at 90 or 270 it is the other.
		return (rotation == 0 || rotation == 180) ? portraitNow : !portraitNow;
	}

	/** A picture title from the current time, e.g. IMG_20261216_211500. */
	public static String generateTitle() {
		return new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}

	/** A video title from the current time, e.g. VID_20261216_211500. */
	public static String generateVideoTitle() {
		return new SimpleDateFormat("'VID'_yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}
}
