/*
 * Exercises the settings screens reached from the 3D home against a local BannerServer: feedback
 * submission, the update check, the about and VR-help pages, and the failures reported when the
 * content server is down. setUp mounts storage, grants READ_PHONE_STATE and starts the server
 * before each test, and tearDown stops it. Tests read the files the server keeps under
 * ContentServer.dataDir() and edit them as well. Server round trips finish off the main thread, so
 * results are polled with BannerServer.waitFor rather than asserted right after a click.
 */
package com.valrador.camera3d.settings;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.valrador.camera3d.MainActivity;
import com.valrador.camera3d.banner.BannerServer;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings from the 3D home: feedback and the update check against the content server. */
@RunWith(RobolectricTestRunner.class)
public class BannerSettingsTest {

	/**
	 * Used to capture started activities and to resolve the expected string resources.
	 */
	private Application app;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// Granted before any activity is built, and not revoked by any test here.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// Started per test and stopped in tearDown, so each test gets its own running server.
		BannerServer.start();
	}

	@After
	public void tearDown() {
		BannerServer.stop();
	}

	/**
	 * Builds a fresh home, clicks its settings entry, and builds SetingActivity from the intent
	 * that click started.
	 */
	private SetingActivity openSettings() {
		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.setting).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(SetingActivity.class, open).setup().get();
	}

	@Test
	public void feedbackNeedsContentThenReachesTheServer() throws Exception {
		openSettings().findViewById(R.id.feedbackLayout).performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		final FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class, open).setup().get();

		// With empty content, submit only shows the feedback_input_content toast and keeps the
		// screen open.
		fb.findViewById(R.id.submit).performClick();
		assertEquals(app.getString(R.string.feedback_input_content), ShadowToast.getTextOfLatestToast());
		assertFalse(fb.isFinishing());
		// The 300 ms pause gives any stray request time to arrive before the test checks that no
		// feedback.json was written.
		Thread.sleep(300);
		assertFalse(new File(ContentServer.dataDir(), "feedback.json").exists());

		((EditText) fb.findViewById(R.id.content)).setText("The 3D preview is great");
		((EditText) fb.findViewById(R.id.contact)).setText("tom@example.com");
		fb.findViewById(R.id.submit).performClick();
		// Finishing the activity is the sign that the submission completed, and waitFor polls for
		// it under the label "feedback".
		BannerServer.waitFor("feedback", fb::isFinishing);
		assertEquals(app.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
		// feedback.json holds a JSON array of submissions, and index 0 is this test's entry.
		JSONObject got = new JSONArray(new String(Files.readAllBytes(
				new File(ContentServer.dataDir(), "feedback.json").toPath()), "UTF-8")).getJSONObject(0);
		assertEquals("The 3D preview is great", got.getString("content"));
		assertEquals("tom@example.com", got.getString("contact"));
		// 8 is the same client id used as the version.json key and passed to checkUpdate below.
		assertEquals(8, got.getInt("clientId"));
	}

	@Test
	public void updateCheckSaysLatestThenOffersTheNewerVersion() throws Exception {
		SetingActivity settings = openSettings();
		settings.findViewById(R.id.updateLayout).performClick();
		// The first check runs against the unmodified version file and expects the is_lattest_ver
		// toast.
		BannerServer.waitFor("latest", () ->
				app.getString(R.string.is_lattest_ver).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// The server's version file now names a newer version of this client.
		File version = new File(ContentServer.dataDir(), "version.json");
		// Entry "8" gets versionCode 2, name 1.1 and an info text, so the next check finds a newer
		// version.
		JSONObject all = new JSONObject(new String(Files.readAllBytes(version.toPath()), "UTF-8"));
		all.getJSONObject("8").put("versionCode", 2).put("versionName", "1.1").put("info", "Faster previews.");
		Files.write(version.toPath(), all.toString().getBytes("UTF-8"));
		settings.findViewById(R.id.update).performClick();
		// A ProgressDialog is also an AlertDialog, so the wait skips it and stops only once
		// another dialog, the update prompt, is showing.
		BannerServer.waitFor("update dialog", () -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.update_tip_titile), shadowOf(dialog).getTitle().toString());
		// The info text written to version.json reaches the dialog's tvInfo view.
		assertTrue(((TextView) dialog.findViewById(R.id.tvInfo)).getText().toString().contains("Faster previews."));
	}

	@Test
	public void aboutOpensTheVersionPage() {
		openSettings().findViewById(R.id.aboutLayout).performClick();
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		about.findViewById(R.id.aboutVersionLayout).performClick();
		AboutVersionActivity version = Robolectric.buildActivity(AboutVersionActivity.class,
				shadowOf(app).getNextStartedActivity()).setup().get();
		assertEquals("Version 1.0", ((TextView) version.findViewById(R.id.aboutVersionName)).getText().toString());
	}

	@Test
	public void theVrHelpRowIsNamedForThePageItOpens() {
		// The first child of helpLayout1 is its label, and its parent row is the clickable
		// element.
		TextView label = (TextView) ((ViewGroup) openSettings().findViewById(R.id.helpLayout1)).getChildAt(0);
		assertEquals("VR viewing help", label.getText().toString());
		((View) label.getParent()).performClick();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		WebView page = help.findViewById(R.id.content);
		// The page is loaded from the app's assets into the WebView.
		assertEquals("file:///android_asset/vr_help.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void feedbackAndUpdateCheckReportAnUnreachableServer() throws Exception {
		// With the content server down, both feedback and the update check must report failure
		// through toasts.
		ContentServer.stop();
		// Built without a launching intent. Only the content field is filled in.
		final FeedBackActivity fb = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		((EditText) fb.findViewById(R.id.content)).setText("Hello");
		fb.findViewById(R.id.submit).performClick();
		BannerServer.waitFor("feedback", fb::isFinishing);
		assertEquals(app.getString(R.string.feedback_fail), ShadowToast.getTextOfLatestToast());

		// Runs the update check directly on a new settings screen, without the update row, then
		// waits for the update_failed toast.
		new com.gartalia.libsdk.update.Update(openSettings()).checkUpdate(8, true);
		BannerServer.waitFor("update failure", () ->
				app.getString(R.string.update_failed).equals(ShadowToast.getTextOfLatestToast()));
	}
}
