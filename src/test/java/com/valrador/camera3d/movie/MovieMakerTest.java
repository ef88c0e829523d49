package com.valrador.camera3d.movie;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.valrador.camera3d.domain.ImageItem;
import com.valrador.vrcamera.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MovieMakerTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/** A side-by-side 3D picture: the left view red, the right view blue. */
	private ImageItem picture(String name) throws Exception {
		Bitmap sbs = Bitmap.createBitmap(1600, 600, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(sbs);
		canvas.drawColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		canvas.drawRect(0, 0, 800, 600, red);
		File file = mFolder.newFile(name);
		FileOutputStream out = new FileOutputStream(file);
		sbs.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		return new ImageItem(file.getPath(), false);
	}

	/**
	 * The image selector's MOVIE_MAKER mode hands three 3D pictures to the movie maker. GL doesn't
	 * run here, so the GL thread's calls to the renderer are made by the test: the queued pictures
	 * reach the Render, which splits each into its left and right bitmaps and then draws frames.
	 */
	@Test
	public void threePicturesReachTheRendererAsLeftAndRightBitmaps() throws Exception {
		ArrayList<ImageItem> items = new ArrayList<ImageItem>();
		for (int i = 0; i < 3; i++) {
			items.add(picture("movie" + i + ".jps"));
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieMakerActivity.class)
				.putExtra("imagelist", items);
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
	}
}
