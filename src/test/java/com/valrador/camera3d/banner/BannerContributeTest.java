/*
 * Robolectric tests, with native graphics, of contributing a picture from the topic list. setUp
 * starts the local content server, empties the 3D album and writes one 1600x600 side-by-side JPEG
 * into it. contribute() walks from a topic row's button through the chooser and the album to
 * ContributeActivity, then submits. The tests then read what ContentServer stored in its data
 * directory, or the sample pages it serves.
 */
package com.valrador.camera3d.banner;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.stubs.content.ContentServer;
import com.valrador.vrcamera.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A 3D picture is contributed from a topic: upload URL, multipart upload, userSubmit; the server holds it at its true size under that topic. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerContributeTest {
	/**
	 * Robolectric's application, used for the started-activity queue and string resources.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private String host;
	/**
	 * The album's only picture; its bytes are compared with the server's copy.
	 */
	private File pic;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = BannerServer.start();
		// the only picture of the 3D album
		File[] old = new File(Storage.S3D_DIRECTORY).listFiles();
		// Emptying S3D_DIRECTORY makes this picture the album's first grid cell; listFiles returns
		// null when the directory does not exist yet, which the loop condition allows for.
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		// The fixed name passed here reappears in the submitted title checked below.
		pic = new File(Storage.generate3DPicpath("IMG_20261216_101500"));
		pic.getParentFile().mkdirs();
		// 1600x600, with one circle centred in each 800-pixel half (x 400 and x 1190), so it forms
		// a left-right pair; the server must report exactly these dimensions.
		Bitmap side = Bitmap.createBitmap(1600, 600, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(side);
		c.drawColor(Color.rgb(40, 90, 160));
		Paint p = new Paint();
		p.setColor(Color.YELLOW);
		c.drawCircle(400, 300, 150, p);
		c.drawCircle(1190, 300, 150, p);
		try (FileOutputStream out = new FileOutputStream(pic)) {
			// JPEG at quality 90; the server's record must say jpeg, and its stored file must
			// match these bytes.
			side.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
	}

	@After
	public void tearDown() {
		BannerServer.stop();
	}

	/**
	 * Waits until the adapter is set and more than three rows are laid out, because contribute()
	 * reaches rows 1 to 3 through getChildAt.
	 */
	private static ListView topics() throws Exception {
		PictureWeeklyActivity a = Robolectric.buildActivity(PictureWeeklyActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.content)).getRefreshableView();
		BannerServer.waitFor("topics", () -> lv.getAdapter() != null && lv.getChildCount() > 3);
		return lv;
	}

	/** A topic row's contribute button → from the album → the picture → description → submit. */
	private void contribute(ListView topics, int row, String description) throws Exception {
		// getChildAt counts laid-out views, not adapter positions; the row's mType button starts
		// the chooser for an open topic.
		topics.getChildAt(row).findViewById(R.id.mType).performClick();
		// Runs what the click posted to the main looper, so the chooser's start is queued before
		// it is read.
		shadowOf(Looper.getMainLooper()).idle();
		PictureFromActivity from = Robolectric.buildActivity(PictureFromActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		// Each screen is built from the intent the previous one started, so extras set along the
		// way carry forward.
		from.findViewById(R.id.fromAlbum).performClick();
		ImageItemActivity album = Robolectric.buildActivity(ImageItemActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		((GridView) album.findViewById(R.id.gv_image_album)).getChildAt(0).performClick();
		// Tapping the album's first cell, the only picture, starts ContributeActivity from the
		// album activity, so its intent comes from the album's shadow, not the application's.
		final ContributeActivity a = Robolectric.buildActivity(ContributeActivity.class,
				shadowOf(album).getNextStartedActivity()).setup().get();
		((EditText) a.findViewById(R.id.description)).setText(description);
		// The test takes the activity finishing as the end of the submission; waitFor fails after
		// about 15 s otherwise.
		a.findViewById(R.id.btnSubmit).performClick();
		BannerServer.waitFor("contribution", a::isFinishing);
	}

	@Test
	public void contributedPictureIsHeldWithItsTrueSize() throws Exception {
		// Row 1 leads to the topic whose stored topicId is 1, as asserted below.
		contribute(topics(), 1, "Two suns");
		assertEquals(app.getString(R.string.recommend_succ), ShadowToast.getTextOfLatestToast());

		// submissions.json is a JSON array, and entry 0 is this test's only submission; its file
		// field names the stored upload relative to the data directory.
		File dir = ContentServer.dataDir();
		JSONObject entry = new JSONArray(new String(Files.readAllBytes(new File(dir, "submissions.json").toPath()), "UTF-8"))
				.getJSONObject(0);
		// Stored as strings; they must equal the whole 1600x600 bitmap, not the size of one half.
		assertEquals("1600", entry.getString("width"));
		assertEquals("600", entry.getString("height"));
		assertEquals("jpeg", entry.getString("format"));
		assertEquals("IMG_20261216_101500.jps", entry.getString("title"));
		assertEquals("Two suns", entry.getString("description"));
		assertEquals("1", entry.getString("topicId"));
		// Byte-for-byte equality shows the upload sent the JPEG unchanged.
		assertArrayEquals(Files.readAllBytes(pic.toPath()),
				Files.readAllBytes(new File(dir, entry.getString("file")).toPath()));
	}

	@Test
	public void contributionsLandOnTheSamplesOfTheirOwnTopic() throws Exception {
		// Both contributions go through one list, tapping rows 2 and 3 of the same view.
		ListView topics = topics();
		contribute(topics, 2, "City lights");
		contribute(topics, 3, "Still water");
		// A topic's samples page has a figure only if a contribution went to that topic; topic 1
		// got none here.
		assertTrue(HttpUtil.getPictureWeekly(host + "/topics/2/samples.html").contains("<figure>"));
		assertTrue(HttpUtil.getPictureWeekly(host + "/topics/3/samples.html").contains("<figure>"));
		assertFalse(HttpUtil.getPictureWeekly(host + "/topics/1/samples.html").contains("<figure>"));
	}
}
