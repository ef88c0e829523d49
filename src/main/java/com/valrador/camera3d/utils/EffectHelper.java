package com.valrador.camera3d.utils;

/** The app's animation frames; LOADING_EFFECT is the login SDK's. */
public class EffectHelper extends com.valrador.loginsdk.widget.EffectHelper {
	/** The effect chosen in the camera: an index of R.array.photoeditor_effect_list, 0 = none. */
	private int mIndex = 0;

	public int getIndex() {
		return mIndex;
	}

	public void setIndex(int index) {
		mIndex = index;
	}

	// ---- The photo editor's and dynamic photos' effects: index 0 is none, then snow, sakura. ----
	private static final int[] NONE_EFFECT = {};

	/** Frames per effect for portrait screens and 2D pictures. */
	private static final int[][] EFFECTS_PORT = {
			NONE_EFFECT,
			{ com.valrador.vrcamera.R.drawable.effect_snow_port_01, com.valrador.vrcamera.R.drawable.effect_snow_port_02,
					com.valrador.vrcamera.R.drawable.effect_snow_port_03, com.valrador.vrcamera.R.drawable.effect_snow_port_04 },
			{ com.valrador.vrcamera.R.drawable.effect_sakura_port_01, com.valrador.vrcamera.R.drawable.effect_sakura_port_02,
					com.valrador.vrcamera.R.drawable.effect_sakura_port_03, com.valrador.vrcamera.R.drawable.effect_sakura_port_04 } };

	/** Frames per effect for landscape screens and 3D pictures. */
	private static final int[][] EFFECTS_LAND = {
			NONE_EFFECT,
			{ com.valrador.vrcamera.R.drawable.effect_snow_land_01, com.valrador.vrcamera.R.drawable.effect_snow_land_02,
					com.valrador.vrcamera.R.drawable.effect_snow_land_03, com.valrador.vrcamera.R.drawable.effect_snow_land_04 },
			{ com.valrador.vrcamera.R.drawable.effect_sakura_land_01, com.valrador.vrcamera.R.drawable.effect_sakura_land_02,
					com.valrador.vrcamera.R.drawable.effect_sakura_land_03, com.valrador.vrcamera.R.drawable.effect_sakura_land_04 } };

	/**
	 * Per effect: {colour frames JSON, alpha frames JSON} in the assets, as LibImgFun.makeDynamicEffect
	 * reads them; none has no video.
	 */
	public static final String[][] effects_video_2d = {
			{ null, null },
			{ "effects/snow_2d_rgb.json", "effects/snow_2d_alpha.json" },
			{ "effects/sakura_2d_rgb.json", "effects/sakura_2d_alpha.json" } };
	public static final String[][] effects_video_3d = {
			{ null, null },
			{ "effects/snow_3d_rgb.json", "effects/snow_3d_alpha.json" },
			{ "effects/sakura_3d_rgb.json", "effects/sakura_3d_alpha.json" } };

	/** Frames of one effect at 11 video frames a second: a loop of them fills two seconds. */
	private static final int VIDEO_FRAMES = 22;

	/**
	 * The frames of effect index for the screen: orientation is a Configuration orientation, 2
	 * (landscape) giving the landscape frames and anything else the portrait ones. The index becomes
	 * the current effect.
	 */
	public int[] getEffectByIndex(int orientation, int index) {
		mIndex = index;
		return getCurrentEffect(orientation);
	}

	public int[] getCurrentEffect(int orientation) {
		int[][] effects = orientation == 2 ? EFFECTS_LAND : EFFECTS_PORT;
		return (mIndex >= 0 && mIndex < effects.length) ? effects[mIndex] : NONE_EFFECT;
	}

	public static boolean isNoneEffect(int[] frames) {
		return frames == null || frames.length == 0;
	}

	/**
	 * The frames to put over a picture: landscape ones for 3D, portrait ones for 2D. With loop, the
	 * frames repeat in order until they fill two seconds of video.
	 */
	public static int[] getEffectFrameByIndex(boolean is3D, int index, boolean loop) {
		int[][] effects = is3D ? EFFECTS_LAND : EFFECTS_PORT;
		int[] frames = (index >= 0 && index < effects.length) ? effects[index] : NONE_EFFECT;
		if (!loop || frames.length == 0) {
			return frames;
		}
		int[] looped = new int[Math.max(VIDEO_FRAMES, frames.length)];
		for (int i = 0; i < looped.length; i++) {
			looped[i] = frames[i % frames.length];
		}
		return looped;
	}
}
