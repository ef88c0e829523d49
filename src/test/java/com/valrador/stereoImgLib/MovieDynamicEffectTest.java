/*
 * A Robolectric test with native graphics and the encoder replaced by SurfaceEncoderShadow. It
 * runs Handle3dHelper.createSpecialEffect on a cyan JPEG and checks the output format and sample
 * count the shadow recorded.
 */
package com.valrador.stereoImgLib;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.valrador.camera3d.photoeditor.videoprocess.SurfaceEncoderShadow;
import com.valrador.camera3d.utils.EffectHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/** The effect video of one picture from the effect's JSON and frame assets (see LibImgFun). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { SurfaceEncoderShadow.class, SurfaceEncoderShadow.SwapCounter.class })
public class MovieDynamicEffectTest {

	@Test
	public void onePictureGetsTwoSecondsOfTheEffectAndMissingAssetsAreAnError() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Clears what an earlier run left in the shadow's static state.
		SurfaceEncoderShadow.reset();
		Bitmap bmp = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		new Canvas(bmp).drawColor(Color.CYAN);
		File picture = new File(app.getCacheDir(), "effect.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		// The file is closed before createSpecialEffect reads it.
		out.close();
		String video = new File(app.getFilesDir(), "effect.mp4").getPath();

		// The entry's first two strings are the two effect arguments. The failing call below keeps
		// the second one.
		String[] snow2d = EffectHelper.effects_video_2d[1];
		assertEquals(Handle3dHelper.SUCCESS, Handle3dHelper.createSpecialEffect(app,
				picture.getPath(), snow2d[0], snow2d[1], video, false));
		assertEquals(1080, SurfaceEncoderShadow.sFormat.getInteger("width"));
		assertEquals(1920, SurfaceEncoderShadow.sFormat.getInteger("height"));
		// The output is 1080 by 1920, with 22 samples written for this video path.
		assertEquals(22, SurfaceEncoderShadow.sampleCount(video));

		// Swapping in effects/none_rgb.json makes the call return ERROR_3D_CREATE_ERROR.
		assertEquals(Handle3dHelper.ERROR_3D_CREATE_ERROR, Handle3dHelper.createSpecialEffect(app,
				picture.getPath(), "effects/none_rgb.json", snow2d[1], video, false));
	}
}
