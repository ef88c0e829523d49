package com.valrador.camera3d.movie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.valrador.camera3d.domain.ImageItem;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.manager.imageitem.SelectorParameter;
import com.valrador.camera3d.saver.Storage;
import com.valrador.stubs.media.MediaStoreStandIn;
import com.valrador.vrcamera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieMakerTest {
	/** A side-by-side 3D picture in the 3D folder: the left view red, the right view blue. */
	private static void picture(String name) throws Exception {
		Bitmap sbs = Bitmap.createBitmap(1600, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(sbs);
		canvas.drawColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		canvas.drawRect(0, 0, 800, 600, red);
		FileOutputStream out = new FileOutputStream(new File(Storage.S3D_DIRECTORY, name));
		sbs.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
	}

	/**
	 * Three 3D pictures picked in the 3D album in movie_maker mode open the movie maker. GL doesn't
	 * run here, so the GL thread's calls to the renderer are made by the test: the queued pictures
	 * reach the Render, which splits each into its left and right bitmaps and then draws frames.
	 */
	@Test
	public void threePicturesReachTheRendererAsLeftAndRightBitmaps() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Storage.S3D_DIRECTORY);
		dir.mkdirs();
		File[] old = dir.listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		for (int i = 0; i < 3; i++) {
			picture("movie" + i + ".jps");
		}
		MediaStoreStandIn.register(RuntimeEnvironment.getApplication());
		// As in a fresh app process: the selector keeps its first movie list for the whole process.
		ReflectionHelpers.setField(SelectorParameter.getInstance(), "mItemList", null);
		Intent pick = new Intent().putExtra("ActivityInfo", "movie_maker").putExtra("start_in_3d_album", true);
		ImageItemActivity album = Robolectric.buildActivity(ImageItemActivity.class, pick).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = (GridView) album.findViewById(R.id.gv_image_album);
		for (int i = 0; i < 3; i++) {
			grid.getChildAt(i).findViewById(R.id.item_grid_layout).performClick();
		}
		album.findViewById(R.id.start_make_image).performClick();
		Intent intent = shadowOf(album).getNextStartedActivity();
		assertEquals(MovieMakerActivity.class.getName(), intent.getComponent().getClassName());
		ArrayList<ImageItem> items = (ArrayList<ImageItem>) intent.getSerializableExtra("imagelist");

		MovieMakerActivity activity = Robolectric.buildActivity(MovieMakerActivity.class, intent)
				.setup().get();
		MovieSurfaceView view = (MovieSurfaceView) activity.findViewById(R.id.id_movie_view);
		MovieRender renderer = ReflectionHelpers.getField(view, "mRenderer");

		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 1920, 1080);
		renderer.onDrawFrame(null);

		Render render = ReflectionHelpers.getField(renderer, "mRender");
		ArrayList<Render.StereoBitmapInfo> list = ReflectionHelpers.getField(render, "mStereoBitmapList");
		assertEquals(3, list.size());
		for (int i = 0; i < 3; i++) {
			Render.StereoBitmapInfo info = list.get(i);
			assertEquals(items.get(i).mImagePath, info.imageItem.mImagePath);
			assertEquals(800, info.lBitmap.getWidth());
			assertEquals(600, info.rBitmap.getHeight());
			assertTrue(Color.red(info.lBitmap.getPixel(400, 300)) > 200);
			assertTrue(Color.blue(info.rBitmap.getPixel(400, 300)) > 200);
		}
		// The cover frames of R.array.movie_template_1 were handed over as well.
		assertEquals(3, ReflectionHelpers.<ArrayList<?>>getField(render, "mCoverBitmaps").size());

		for (int i = 0; i < Render.FRAMES_PER_IMAGE + 1; i++) {
			render.onDrawFrame();
		}
		assertEquals(1, (int) ReflectionHelpers.<Integer>getField(render, "mCurrentImage"));

		activity.findViewById(R.id.back_area).performClick();
		assertTrue(activity.isFinishing());
	}
}
