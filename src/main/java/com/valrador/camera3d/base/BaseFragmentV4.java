package com.valrador.camera3d.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;

/**
 * Base of the home pages: the screen size, the size of a home icon (96dp, as the home layouts
 * give it) and the offset that moves the icons around the centre, all in pixels.
 */
public class BaseFragmentV4 extends Fragment {
	protected int screenWidth;
	protected int screenHeight;
	protected int iconHW;
	protected int delta;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		iconHW = (int) (96 * dm.density);
		delta = iconHW;
	}
}
