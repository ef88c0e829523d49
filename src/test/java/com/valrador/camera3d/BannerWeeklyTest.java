/*
 * Robolectric tests of the weekly banner on the 3D home. Each test starts a local content server
 * through BannerServer and stops it afterwards. It then drives MainActivity or BannerActivity and
 * polls with BannerServer.waitFor until the banner's links, fetched from that server, appear in
 * the started intent or the WebView.
 */
package com.valrador.camera3d;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.webkit.WebView;

import com.valrador.camera3d.banner.BannerServer;
import com.valrador.vrcamera.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The 3D home's weekly banner, fetched from the server, opens BannerActivity on its link. */
@RunWith(RobolectricTestRunner.class)
public class BannerWeeklyTest {

	private String host;

	@Before
	public void setUp() throws Exception {
		// Makes Environment.getExternalStorageState report mounted before any activity is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Publishes the server's URL in the content host system property before any activity
		// exists, so the app's requests go to this server.
		host = BannerServer.start();
	}

	@After
	public void tearDown() {
		// Also clears the host property, so no test sees a host left over from another.
		BannerServer.stop();
	}

	@Test
	public void fetchedBannerOpensItsLink() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// One-element array, because the lambda below can capture only effectively final locals
		// but must hand back the intent it read.
		final Intent[] opened = new Intent[1];
		// Tapped before the fetch returns, the banner opens without a link; after it, with the server's.
		BannerServer.waitFor("banner fetch", () -> {
			// Each poll clicks once and pops one started intent, so the intent checked after the
			// loop comes from the last, successful tap.
			home.findViewById(R.id.weekly_banner).performClick();
			opened[0] = shadowOf(app).getNextStartedActivity();
			return opened[0].getStringExtra("linkout") != null;
		});
		// Once the link is known, the same intent must name BannerActivity and carry the server's
		// big image URL; building BannerActivity from it must load the topic page into its content
		// WebView.
		assertEquals(BannerActivity.class.getName(), opened[0].getComponent().getClassName());
		assertEquals(host + "/files/banner/big_en.png", opened[0].getStringExtra("bigImgUrl"));
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class, opened[0]).setup().get();
		assertEquals(host + "/topics/1.html",
				shadowOf((WebView) banner.findViewById(R.id.content)).getLastLoadedUrl());
	}

	@Test
	public void bannerOpenedWithoutLinksFetchesThem() throws Exception {
		// Built with no intent extras, so the activity starts without a link and has to fetch the
		// banner itself.
		BannerActivity banner = Robolectric.buildActivity(BannerActivity.class).setup().get();
		final WebView web = (WebView) banner.findViewById(R.id.content);
		// Passes once the WebView's last loaded URL is the server's topic page; waitFor fails the
		// test after about 15 s.
		BannerServer.waitFor("banner fetch", () -> (host + "/topics/1.html").equals(shadowOf(web).getLastLoadedUrl()));
	}
}
