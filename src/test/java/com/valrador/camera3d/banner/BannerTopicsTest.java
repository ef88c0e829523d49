/*
 * Robolectric test, with native graphics, of the topic list opened through the 3D home's banner
 * menu action. It waits for a first page of 12 items and saves a screenshot. It then pulls up at
 * the end to append 10 more, opens a topic's page, and fetches that page with HttpUtil. setUp
 * marks storage mounted and starts the local content server; tearDown stops it. pullUp is
 * package-visible and also used by BannerRulesTest.
 */
package com.valrador.camera3d.banner;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrador.camera3d.MainActivity;
import com.valrador.camera3d.MenuHandler;
import com.valrador.camera3d.utils.HttpUtil;
import com.valrador.vrcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic list from the 3D home's banner button: server topics, paging by pulling up, a topic's page. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BannerTopicsTest {

	private String host;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		host = BannerServer.start();
	}

	@After
	public void tearDown() {
		BannerServer.stop();
	}

	@Test
	public void topicListPagesAndOpensATopic() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Calls the home's menu handler directly instead of clicking a view.
		home.handlerMenu(MenuHandler.ActionType.OPEN_BANNER);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(PictureWeeklyActivity.class.getName(), open.getComponent().getClassName());

		final PictureWeeklyActivity list = Robolectric.buildActivity(PictureWeeklyActivity.class, open).setup().get();
		final ListView lv = ((PullToRefreshListView) list.findViewById(R.id.content)).getRefreshableView();
		// 12 adapter items make the first page; position 1 holds the first topic from the server.
		BannerServer.waitFor("first page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		assertEquals("Autumn leaves", ((PictureRecommend) lv.getItemAtPosition(1)).getTitle());
		// The fixed sleep gives poster downloads time before the screenshot; waitFor alone returns
		// at the first layout.
		Thread.sleep(1500); // posters load from the server
		BannerServer.waitFor("layout", () -> lv.getChildCount() > 1);
		// Saved as target/screens/banner-topics.png for viewing only; nothing asserts on it.
		screenshot(list.getWindow().getDecorView(), "banner-topics.png");
		// getChildAt(1) is the second laid-out row, showing the same topic as adapter position 1.
		View row = lv.getChildAt(1);
		assertEquals("Autumn leaves", ((TextView) row.findViewById(R.id.mDiscription)).getText().toString());
		assertEquals(app.getString(R.string.soliciting), ((TextView) row.findViewById(R.id.mSchedule)).getText().toString());

		// Pull up at the end of the list: the next ten topics are appended.
		lv.setSelection(lv.getCount() - 1);
		BannerServer.waitFor("scrolled", () -> lv.getLastVisiblePosition() >= lv.getCount() - 2);
		pullUp(list.findViewById(R.id.content));
		// The next page adds ten items, so the count goes from 12 to 22, and position 12 is the
		// first new topic.
		BannerServer.waitFor("second page", () -> lv.getAdapter().getCount() == 22);
		assertEquals("Shadows and light", ((PictureRecommend) lv.getItemAtPosition(12)).getTitle());

		// A row opens the topic's page from the server.
		lv.performItemClick(null, 2, 0);
		// Clicking position 2 starts RecommendDetailActivity, which loads topic 2's page.
		Intent detail = shadowOf(app).getNextStartedActivity();
		assertEquals(RecommendDetailActivity.class.getName(), detail.getComponent().getClassName());
		RecommendDetailActivity page = Robolectric.buildActivity(RecommendDetailActivity.class, detail).setup().get();
		String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.content)).getLastLoadedUrl();
		assertEquals(host + "/topics/2.html", url);
		// Fetching the URL directly checks that the server serves the topic's HTML, not only that
		// the URL was loaded.
		assertTrue(HttpUtil.getPictureWeekly(url).contains("<h1>City at night</h1>"));
	}

	/**
	 * Sends an upward drag made of a down event 20 px above the view's bottom, ten moves and an up
	 * event. Width and height set the touch point, so the view must already be laid out.
	 */
	static void pullUp(View v) {
		long t = SystemClock.uptimeMillis();
		int x = v.getWidth() / 2;
		int y = v.getHeight() - 20;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Move i sits i*30 px higher at i*10 ms; the tenth is 300 px up at 100 ms, and the up
		// event repeats that height at 120 ms.
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 30, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 300, 0));
	}

	/**
	 * Draws the view into an ARGB bitmap of its current size and writes a lossless PNG under
	 * target/screens, creating the directory first; a zero width or height makes createBitmap
	 * throw IllegalArgumentException.
	 */
	static void screenshot(View v, String name) throws Exception {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
