/*
 * Robolectric tests of the topic list's rules. row() feeds one topic parsed from JSON to
 * PictureAdatper and checks which labels and buttons that row shows for each category and
 * timeLeft. The other tests start the local content server, open PictureWeeklyActivity and wait
 * for 12 items. Then they follow the topic button, make the server unreachable to raise the error
 * page and tap it to retry, or save a sample picture that has not loaded. tearDown stops the
 * server even in tests that never start one.
 */
package com.valrador.camera3d.banner;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrador.camera3d.manager.imageitem.ImageItemActivity;
import com.valrador.camera3d.saver.Storage;
import com.valrador.stubs.content.ContentServer;
import com.valrador.vrcamera.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The topic list's rules: row states, the topic button's two targets, the error page and its retry. */
@RunWith(RobolectricTestRunner.class)
public class BannerRulesTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		BannerServer.stop();
	}

	/**
	 * Builds a one-topic list with Gson from a lenient JSON string, with timeLeft spliced in
	 * unquoted as a number, and returns the row PictureAdatper makes for position 0, with no view
	 * to recycle and a FrameLayout parent.
	 */
	private View row(String category, int timeLeft) {
		List<PictureRecommend> data = new ArrayList<PictureRecommend>();
		data.add(new Gson().fromJson("{id:'1',title:'T',category:'" + category + "',timeLeft:" + timeLeft + "}",
				PictureRecommend.class));
		return new PictureAdatper(app, data, new Handler(Looper.getMainLooper())).getView(0, null, new FrameLayout(app));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void rowsShowTheTopicState() {
		// In category 0, timeLeft -1 is a topic under appraisal: the appraising label and no topic
		// button.
		View appraising = row("0", -1);
		assertEquals(app.getString(R.string.appraising), text(appraising, R.id.mSchedule));
		assertEquals(View.GONE, appraising.findViewById(R.id.mType).getVisibility());
		// timeLeft -2 is a finished topic, whose button offers samples.
		View sample = row("0", -2);
		assertEquals(app.getString(R.string.complete), text(sample, R.id.mSchedule));
		assertEquals(app.getString(R.string.sample), text(sample, R.id.mType));
		// timeLeft 0 is the last day, which still takes contributions.
		View lastDay = row("0", 0);
		assertEquals(app.getString(R.string.toBeEnd), text(lastDay, R.id.mSchedule));
		assertEquals(app.getString(R.string.contribute), text(lastDay, R.id.mType));
		// In category 1, timeLeft -5 still reads complete, and the remaining-time layout is
		// hidden.
		View selectionDone = row("1", -5);
		assertEquals(app.getString(R.string.complete), text(selectionDone, R.id.mSchedule));
		assertEquals(View.GONE, selectionDone.findViewById(R.id.remainTimeLayout).getVisibility());
		// Category 2 shows neither the schedule nor the button, even with 3 days left.
		View general = row("2", 3);
		assertEquals(View.GONE, general.findViewById(R.id.mSchedule).getVisibility());
		assertEquals(View.GONE, general.findViewById(R.id.mType).getVisibility());
	}

	/**
	 * 12 is the adapter count these tests expect for the server's first page.
	 */
	private ListView openList() throws Exception {
		PictureWeeklyActivity a = Robolectric.buildActivity(PictureWeeklyActivity.class).setup().get();
		final ListView lv = ((PullToRefreshListView) a.findViewById(R.id.content)).getRefreshableView();
		BannerServer.waitFor("topics", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		return lv;
	}

	@Test
	public void topicButtonOpensTheChooserOrTheSamples() throws Exception {
		// Started inside the test rather than in a @Before method, because rowsShowTheTopicState
		// needs no server.
		String host = BannerServer.start();
		ListView lv = openList();
		// Topic 1 is open for contributions: the chooser, whose album leads to ContributeActivity.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.mType).performClick();
		// The click posts to the main looper; idling runs it, so the chooser's intent is queued
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent from = shadowOf(app).getNextStartedActivity();
		assertEquals(PictureFromActivity.class.getName(), from.getComponent().getClassName());
		PictureFromActivity chooser = Robolectric.buildActivity(PictureFromActivity.class, from).setup().get();
		chooser.findViewById(R.id.fromAlbum).performClick();
		Intent album = shadowOf(app).getNextStartedActivity();
		assertEquals(ImageItemActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("recommend_detail", album.getStringExtra("ActivityInfo"));
		assertTrue(album.getBooleanExtra("start_in_3d_album", false));

		// Topic 5 is complete (timeLeft -2): its sample gallery.
		lv.getAdapter().getView(5, null, lv).findViewById(R.id.mType).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent samples = shadowOf(app).getNextStartedActivity();
		assertEquals(DelicatePictureActivity.class.getName(), samples.getComponent().getClassName());
		DelicatePictureActivity gallery = Robolectric.buildActivity(DelicatePictureActivity.class, samples).setup().get();
		// The gallery loads topic 5's samples page from the same host the list used.
		assertEquals(host + "/topics/5/samples.html",
				shadowOf((WebView) gallery.findViewById(R.id.content)).getLastLoadedUrl());
	}

	@Test
	public void failedLoadShowsTheErrorPageAndItsTapRetries() throws Exception {
		String host = BannerServer.start();
		int port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
		// Stopping the server before the list is built makes its first request fail.
		ContentServer.stop();
		PictureWeeklyActivity a = Robolectric.buildActivity(PictureWeeklyActivity.class).setup().get();
		final View content = a.findViewById(R.id.content);
		// The list is hidden on failure; the test then checks the network-error toast and the
		// error view.
		BannerServer.waitFor("error page", () -> content.getVisibility() == View.GONE);
		assertEquals(app.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		ViewGroup parent = (ViewGroup) content.getParent();
		// The error page is the sibling just before the list in their parent, so it is found by
		// index.
		View errorPage = parent.getChildAt(parent.indexOfChild(content) - 1);
		assertEquals(View.VISIBLE, errorPage.getVisibility());

		// Restarted on the saved port, so the retry reaches the same URL.
		ContentServer.start(port);
		// Tapping the error page retries; the list must fill to 12 again, become visible, and hide
		// the error page.
		errorPage.performClick();
		final ListView lv = ((PullToRefreshListView) content).getRefreshableView();
		BannerServer.waitFor("retry", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);
		assertEquals(View.VISIBLE, content.getVisibility());
		assertEquals(View.GONE, errorPage.getVisibility());
	}

	/**
	 * A first page loads, the next page fails, and a retry follows; the list must then hold the
	 * first page once, 12 items, not twice.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void retryAfterAFailedNextPageListsTheFirstPageOnce() throws Exception {
		String host = BannerServer.start();
		int port = Integer.parseInt(host.substring(host.lastIndexOf(':') + 1));
		PictureWeeklyActivity a = Robolectric.buildActivity(PictureWeeklyActivity.class).setup().get();
		final View content = a.findViewById(R.id.content);
		final ListView lv = ((PullToRefreshListView) content).getRefreshableView();
		BannerServer.waitFor("topics", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 12);

		// Stopped only after the first page, so only the pull-up request fails.
		ContentServer.stop();
		// Jumps to the last item and waits until the last two positions are visible, so the
		// pull-up happens at the end of the list.
		lv.setSelection(lv.getCount() - 1);
		BannerServer.waitFor("scrolled", () -> lv.getLastVisiblePosition() >= lv.getCount() - 2);
		// pullUp from BannerTopicsTest drags upward from near the bottom of the view.
		BannerTopicsTest.pullUp(content);
		BannerServer.waitFor("error page", () -> content.getVisibility() == View.GONE);

		ContentServer.start(port);
		ViewGroup parent = (ViewGroup) content.getParent();
		parent.getChildAt(parent.indexOfChild(content) - 1).performClick();
		BannerServer.waitFor("retry", () -> content.getVisibility() == View.VISIBLE);
		// After the retry, position 1 is again the first page's Autumn leaves, and the count is
		// 12.
		assertEquals(12, lv.getAdapter().getCount());
		assertEquals("Autumn leaves", ((PictureRecommend) lv.getItemAtPosition(1)).getTitle());
	}

	@Test
	public void savingASamplePictureThatHasNotLoadedWritesNoFile() throws Exception {
		// Built with no extras, then the page's jsObj bridge is called by hand with a picture URL
		// that never loaded; idling runs what the call posted.
		DelicatePictureActivity gallery = Robolectric.buildActivity(DelicatePictureActivity.class).setup().get();
		WebView page = gallery.findViewById(R.id.content);
		((DelicatePictureActivity.WebViewJavaScriptInterface) shadowOf(page).getJavascriptInterface("jsObj"))
				.HtmlcallJava2("http://127.0.0.1:9/files/samples/lake.jpg");
		shadowOf(Looper.getMainLooper()).idle();
		gallery.findViewById(R.id.savePic).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Saving must report failure and leave no lake.jpg in the download directory.
		assertEquals(app.getString(R.string.save_fail), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(Storage.DOWNLOAD_DIRECTORY, "lake.jpg").exists());
	}
}
