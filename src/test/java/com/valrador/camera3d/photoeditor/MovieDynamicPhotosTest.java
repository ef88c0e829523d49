/*
 * Drives the dynamic-photos flow under Robolectric, from the home entry through the album folders
 * and picture grid into DynamicPhotosActivity. It then checks the effect animation and the switch
 * between pictures, and saves to confirm the video's encoder format, frame count and media-table
 * row. @Config installs SurfaceEncoderShadow and its SwapCounter, so the configured MediaFormat
 * and one sample per swapped frame can be read back after the save. Their state lives in static
 * fields, which is why setUp resets it before each test.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;

import com.valrador.camera3d.MainActivity;
import com.valrador.camera3d.manager.album.AlbumsFixture;
import com.valrador.camera3d.manager.album.ImageAlbumActivity;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.photoeditor.videoprocess.SurfaceEncoderShadow;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.share.ShareActivity;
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
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Dynamic photos on two 2D pictures. MediaCodec's surface input and GL don't run here:
 * SurfaceEncoderShadow stands in for the encoder behind the InputSurface and turns each frame the
 * muxer hands it into one sample, so the .mp4 written holds those samples, not real H.264.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { SurfaceEncoderShadow.class, SurfaceEncoderShadow.SwapCounter.class })
public class MovieDynamicPhotosTest {
	// Refreshed in setUp and used to read started activities and to query the content resolver
	// after the save.
	private Application mApp;

	@Before
	public void setUp() {
		mApp = RuntimeEnvironment.getApplication();
		// Reports external storage as mounted, so code that checks
		// Environment.getExternalStorageState sees it as available for the DCIM pictures and the
		// saved video.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Clears the recorded format and swap count, so sFormat and sampleCount reflect only this
		// test's encoding.
		SurfaceEncoderShadow.reset();
	}

	/** A picture in this test's DCIM/Camera2D (Storage keeps the first test's folders). */
	static String picture(String name, int color) throws Exception {
		// Writes under the public DCIM/Camera2D folder. mkdirs simply returns false when the
		// folder already exists.
		File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
				"Camera2D");
		dir.mkdirs();
		// A 600x800 bitmap filled with a single colour, so the centre pixel later tells which
		// picture is on screen.
		Bitmap bmp = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
		new Canvas(bmp).drawColor(color);
		File file = new File(dir, name);
		FileOutputStream out = new FileOutputStream(file);
		// A solid fill survives JPEG at quality 90 closely enough for the later checks that a
		// channel is above 200 or below 50.
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// The path is returned as built, and the test compares it verbatim with the first PIC_PATH
		// entry.
		return file.getPath();
	}

	/** Runs the main looper until the save job, on its own thread, has opened the next screen. */
	static Intent waitForNextActivity(Application app) throws InterruptedException {
		// Polls at most 600 times with 50 ms sleeps, about 30 seconds of wall time, before giving
		// up.
		for (int i = 0; i < 600; i++) {
			// In Robolectric's paused looper mode, posted main-thread work runs only when the
			// looper is idled, so each pass drains it first.
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			// Sleeping in real time lets the save thread make progress between idles.
			Thread.sleep(50);
		}
		// Null means no activity was started within the polling window. The caller asserts it is
		// non-null.
		return null;
	}

	// Selects two pictures, plays the first effect, saves, and checks the encoder format, the
	// sample count and the MediaStore row.
	@Test
	public void twoPicturesAnimateAndSaveA2DVideoThroughTheEncoder() throws Exception {
		// The home's dynamic photos entry opens the albums in SpecialEffect mode.
		String first = picture("dyn_a.jpg", Color.RED);
		// Green for the second picture and red for the first, so centre() can tell them apart.
		picture("dyn_b.jpg", Color.GREEN);
		// Registered before any activity is built, so the album screens query it.
		MediaStoreStandIn.register(mApp);
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		ImageView entry = (ImageView) home.findViewById(R.id.dynamic_photos);
		// isShown together with a positive width means the entry was laid out and visible, not
		// only inflated.
		assertTrue(entry.isShown() && entry.getWidth() > 0);
		assertEquals(R.drawable.dynamic_photos, shadowOf(entry.getDrawable()).getCreatedFromResId());
		assertEquals("Dynamic photos", entry.getContentDescription());
		entry.performClick();
		ImageAlbumActivity albums = Robolectric.buildActivity(ImageAlbumActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		final GridView folders = (GridView) albums.findViewById(R.id.lv_image_album);
		// Folders load asynchronously, so this polls until at least two rows exist.
		AlbumsFixture.waitFor(() -> folders.getChildCount() > 1);
		// Row 0 is the 3D folder; row 1 this test's Camera2D.
		folders.performItemClick(folders.getChildAt(1), 1, 1);
		ImageItemActivity album = Robolectric.buildActivity(ImageItemActivity.class,
				shadowOf(albums).getNextStartedActivity()).setup().get();
		// Drains the main looper so the picture grid has its children before they are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) album.findViewById(R.id.gv_image_album);
		// Clicks cells 0 and 1 to select both pictures. The asserts below expect the red picture
		// at index 0.
		for (int i = 0; i < 2; i++) {
			grid.getChildAt(i).findViewById(R.id.item_grid_layout).performClick();
		}
		album.findViewById(R.id.start_make_image).performClick();
		// The selection reaches the editor as the PIC_PATH string-array extra.
		Intent intent = shadowOf(album).getNextStartedActivity();
		assertEquals(2, intent.getStringArrayExtra("PIC_PATH").length);
		assertEquals(first, intent.getStringArrayExtra("PIC_PATH")[0]);
		DynamicPhotosActivity activity = Robolectric.buildActivity(DynamicPhotosActivity.class, intent)
				.setup().get();

		// The snow icon (effect 1) plays over the pictures, one frame each 200 ms.
		((S3dHorizontalScrollView) activity.findViewById(R.id.id_selectionbar)).getItemByIndex(0)
				.performClick();
		// Lets the first effect frame be attached before the layout is inspected.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup imageLayout = (ViewGroup) activity.findViewById(R.id.image_layout);
		// The animation view is the last child of image_layout, drawn over the photo.
		ImageView animation = (ImageView) imageLayout.getChildAt(imageLayout.getChildCount() - 1);
		assertEquals(R.drawable.effect_snow_port_01, shadowOf(animation.getDrawable()).getCreatedFromResId());
		// Advancing by exactly one 200 ms period moves the effect from frame 01 to frame 02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(R.drawable.effect_snow_port_02, shadowOf(animation.getDrawable()).getCreatedFromResId());
		// Saves a PNG of the editor to target/screens. Nothing is asserted on it.
		screenshot(activity.getWindow().getDecorView(), "dynamic_photos.png");
		// When the four frames start over, the second picture is shown.
		ImageView photo = (ImageView) activity.findViewById(R.id.photo_view);
		// High red and low green show that the first (red) picture is still displayed.
		assertTrue(Color.red(centre(photo)) > 200 && Color.green(centre(photo)) < 50);
		// Three more 200 ms steps: 400 ms reaches frame 03, 600 ms frame 04, and 800 ms wraps to
		// the start, which brings in the green picture.
		for (int frame = 2; frame <= 4; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertTrue(Color.green(centre(photo)) > 200 && Color.red(centre(photo)) < 50);

		// Saving runs on its own thread, so the next activity is polled for rather than read at
		// once.
		activity.findViewById(R.id.textview_save).performClick();
		Intent share = waitForNextActivity(mApp);

		assertNotNull(share);
		assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
		String video = share.getStringExtra("PIC_PATH");
		// The video is saved in the 2D directory under a VID_ prefix with an .mp4 suffix.
		assertTrue(video.startsWith(Storage.S2D_DIRECTORY + "/VID_") && video.endsWith(".mp4"));
		// A 2D video is 1080x1920; each picture gets two seconds of the effect at 11 fps.
		assertEquals(1080, SurfaceEncoderShadow.sFormat.getInteger("width"));
		assertEquals(1920, SurfaceEncoderShadow.sFormat.getInteger("height"));
		assertEquals(11, SurfaceEncoderShadow.sFormat.getInteger("frame-rate"));
		// 2 x 22 with 22 = 2 s x 11 fps. sampleCount divides the file length by the 5-byte sample,
		// so this counts the eglSwapBuffers calls the encoder turned into samples.
		assertEquals(2 * 22, SurfaceEncoderShadow.sampleCount(video));
		// Looking the file up by the DATA column shows the video was added to the video table with
		// the mp4 MIME type.
		Cursor row = mApp.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Video.Media.MIME_TYPE }, MediaStore.Video.Media.DATA + "=?",
				new String[] { video }, null);
		assertTrue(row.moveToFirst());
		assertEquals("video/mp4", row.getString(0));
		row.close();
	}

	private static int centre(ImageView view) {
		// The cast requires a BitmapDrawable and throws ClassCastException for any other drawable.
		Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
		return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
	}

	static void screenshot(View view, String name) throws Exception {
		// Math.max(1, …) keeps createBitmap from rejecting a zero size when the view has not been
		// laid out.
		Bitmap shot = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(shot));
		// The path is relative to the working directory of the test run.
		File dir = new File("target/screens");
		dir.mkdirs();
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
