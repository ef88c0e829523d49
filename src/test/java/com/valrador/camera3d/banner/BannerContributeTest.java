package com.valrador.camera3d.banner;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.widget.EditText;

import com.valrador.camera3d.saver.Storage;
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

/** A 3D picture is contributed: upload URL, multipart upload, userSubmit; the server holds it at its true size. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerContributeTest {

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BannerServer.start();
	}

	@After
	public void tearDown() {
		BannerServer.stop();
	}

	@Test
	public void contributedPictureIsHeldWithItsTrueSize() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File pic = new File(Storage.generate3DPicpath("IMG_20261216_101500"));
		pic.getParentFile().mkdirs();
		Bitmap side = Bitmap.createBitmap(1600, 600, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(side);
		c.drawColor(Color.rgb(40, 90, 160));
		Paint p = new Paint();
		p.setColor(Color.YELLOW);
		c.drawCircle(400, 300, 150, p);
		c.drawCircle(1190, 300, 150, p);
		try (FileOutputStream out = new FileOutputStream(pic)) {
			side.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		// As the album does for a picture picked for a topic.
		Intent in = new Intent(app, ContributeActivity.class).putExtra("recommendUrl", pic.getPath());
		final ContributeActivity a = Robolectric.buildActivity(ContributeActivity.class, in).setup().get();
		((EditText) a.findViewById(R.id.description)).setText("Two suns");
		a.findViewById(R.id.btnSubmit).performClick();
		BannerServer.waitFor("contribution", a::isFinishing);
		assertEquals(app.getString(R.string.recommend_succ), ShadowToast.getTextOfLatestToast());

		File dir = ContentServer.dataDir();
		JSONObject entry = new JSONArray(new String(Files.readAllBytes(new File(dir, "submissions.json").toPath()), "UTF-8"))
				.getJSONObject(0);
		assertEquals("1600", entry.getString("width"));
		assertEquals("600", entry.getString("height"));
		assertEquals("jpeg", entry.getString("format"));
		assertEquals("IMG_20261216_101500.jps", entry.getString("title"));
		assertEquals("Two suns", entry.getString("description"));
		assertEquals("1", entry.getString("topicId"));
		assertArrayEquals(Files.readAllBytes(pic.toPath()),
				Files.readAllBytes(new File(dir, entry.getString("file")).toPath()));
	}
}
