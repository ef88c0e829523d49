package com.valrador.camera3d.photoeditor;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import com.valrador.camera3d.photoeditor.imageprocess.SpecialEffectProcessor;
import com.valrador.camera3d.photoeditor.videoprocess.SurfaceEncoderShadow;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.camera3d.widget.S3dHorizontalScrollView;
import com.valrador.stubs.media.MediaStoreStandIn;
import com.valrador.vrcamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Both shadow classes apply to every test here, so every encode in this class is caught by them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { SurfaceEncoderShadow.class, SurfaceEncoderShadow.SwapCounter.class })
public class MovieDynamicPhotosRulesTest {
	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears the format and counts the last test recorded in the static fields.
		SurfaceEncoderShadow.reset();
	}

	private DynamicPhotosActivity open() throws Exception {
		// PIC_PATH carries an array of paths here, not a single path as in the editor.
		String[] pictures = { MovieDynamicPhotosTest.picture("rule_a.jpg", Color.RED),
				MovieDynamicPhotosTest.picture("rule_b.jpg", Color.BLUE) };
		Intent intent = new Intent(mApp, DynamicPhotosActivity.class).putExtra("PIC_PATH", pictures);
		return Robolectric.buildActivity(DynamicPhotosActivity.class, intent).setup().get();
	}

	/** Leaving asks first once an effect was picked; with nothing picked back just closes. */
	@Test
	public void backConfirmsOnlyAfterAnEffectWasPicked() throws Exception {
		DynamicPhotosActivity untouched = open();
		untouched.findViewById(R.id.textview_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(untouched.isFinishing());

		DynamicPhotosActivity picked = open();
		((S3dHorizontalScrollView) picked.findViewById(R.id.id_selectionbar)).getItemByIndex(0)
				.performClick();
		picked.findViewById(R.id.textview_back).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(picked.isFinishing());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.dialog_ok).performClick();
		// The 200 ms of looper time let the close run after the dialog's ok.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(picked.isFinishing());
	}

	/** A 3D (.jps) picture list goes to the 3D table and makes a 1920x1080 video. */
	@Test
	public void threeDPicturesMakeALandscapeVideo() throws Exception {
		String[] jps = new String[2];
		for (int i = 0; i < 2; i++) {
			// Each 1600x600 yellow JPEG gets a .jps name, so the processor treats it as side by
			// side.
			Bitmap sbs = Bitmap.createBitmap(1600, 600, Bitmap.Config.ARGB_8888);
			new Canvas(sbs).drawColor(Color.YELLOW);
			File file = new File(mApp.getCacheDir(), "rule" + i + ".jps");
			FileOutputStream out = new FileOutputStream(file);
			sbs.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			jps[i] = file.getPath();
		}
		ArrayList<Bitmap> frames = new ArrayList<Bitmap>();
		for (int id : EffectHelper.getEffectFrameByIndex(true, 2, true)) {
			frames.add(android.graphics.BitmapFactory.decodeResource(mApp.getResources(), id));
		}
		new File(Storage.S3D_DIRECTORY).mkdirs();
		String video = Storage.S3D_DIRECTORY + "/rule.mp4";
		// The true argument marks the list as 3D, and 2 selects the effect whose frames were
		// decoded above.
		new SpecialEffectProcessor(jps, true, 2, video, mApp, mApp.getAssets(), frames).process();

		assertEquals(1920, SurfaceEncoderShadow.sFormat.getInteger("width"));
		assertEquals(1080, SurfaceEncoderShadow.sFormat.getInteger("height"));
		// 22 samples per picture for two pictures gives 44 in the file.
		assertEquals(2 * 22, SurfaceEncoderShadow.sampleCount(video));
	}

	/** When the encoder fails, process() throws, so no failed video is taken as saved. */
	@Test(expected = RuntimeException.class)
	public void aFailedEncodeIsRethrown() throws Exception {
		// One picture and an empty frame list are enough. The failure comes from the output path
		// alone.
		String[] pictures = { MovieDynamicPhotosTest.picture("rule_c.jpg", Color.RED) };
		// The muxer can't create a file in a folder that isn't there.
		String video = Storage.S2D_DIRECTORY + "/missing/rule.mp4";
		new SpecialEffectProcessor(pictures, false, 1, video, mApp, mApp.getAssets(),
				new ArrayList<Bitmap>()).process();
	}

	/** A save whose video fails (a picked picture is gone) ends the wait and lists or shares nothing. */
	@Test
	public void aFailedSaveEndsTheWaitAndKeepsNoVideo() throws Exception {
		MediaStoreStandIn.register(mApp);
		DynamicPhotosActivity activity = open();
		((S3dHorizontalScrollView) activity.findViewById(R.id.id_selectionbar)).getItemByIndex(0)
				.performClick();
		// The second picture is deleted after opening but before saving, so the failure happens
		// inside the save's work.
		new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera2D/rule_b.jpg").delete();
		activity.findViewById(R.id.textview_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog waiting = ShadowDialog.getLatestDialog();
		// Polls for up to 200 x 50 ms of real time, running the main looper each round so the
		// worker's result can close the dialog.
		for (int i = 0; i < 200 && waiting.isShowing(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertFalse(waiting.isShowing());
		// Nothing started means no share screen was opened for a failed video.
		assertNull(shadowOf(mApp).getNextStartedActivity());
		Cursor rows = mApp.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				null, null, null);
		assertEquals(0, rows.getCount());
		rows.close();
	}

	/** Saving while "none" (the first effect) is chosen only asks for an effect. */
	@Test
	public void savingWithNoEffectAsksForOneAndMakesNoVideo() throws Exception {
		MediaStoreStandIn.register(mApp);
		DynamicPhotosActivity activity = open();
		// If the 2D folder is missing, both listings are null and assertArrayEquals still treats
		// them as equal.
		String[] before = new File(Storage.S2D_DIRECTORY).list();
		activity.findViewById(R.id.textview_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		// Only the toast asking for an effect is shown; no encoding starts.
		assertEquals(mApp.getString(R.string.photoeditor_select_effect), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(mApp).getNextStartedActivity());
		assertArrayEquals(before, new File(Storage.S2D_DIRECTORY).list());
		Cursor rows = mApp.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
				null, null, null);
		assertEquals(0, rows.getCount());
		rows.close();
	}
}
