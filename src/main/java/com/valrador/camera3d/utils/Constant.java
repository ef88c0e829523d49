package com.valrador.camera3d.utils;

import android.content.res.Resources;
import android.os.Environment;
import android.util.DisplayMetrics;

/** Screen size in portrait terms (width the shorter side) and the stereo image library folder. */
public class Constant {
	public static int SCREEN_WIDTH;
	public static int SCREEN_HEIGTH;

	static {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		SCREEN_WIDTH = Math.min(dm.widthPixels, dm.heightPixels);
		SCREEN_HEIGTH = Math.max(dm.widthPixels, dm.heightPixels);
	}

	/** Folder of the stereo image library; ends with a separator, as callers append names. */
	public static final String STEREO_IMAGE_LIB = Environment.getExternalStorageDirectory().toString()
			+ "/StereoImageLib/";
}
