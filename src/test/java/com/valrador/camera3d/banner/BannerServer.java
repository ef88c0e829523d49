package com.valrador.camera3d.banner;

import android.os.Looper;

import com.valrador.stubs.content.ContentServer;

import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Test support: the content server stand-in on 127.0.0.1, and waiting for the app's requests. */
public class BannerServer {

	public static String start() throws Exception {
		String host = "http://127.0.0.1:" + ContentServer.start(0);
		System.setProperty(ContentServer.HOST_PROPERTY, host);
		return host;
	}

	public static void stop() {
		ContentServer.stop();
		System.clearProperty(ContentServer.HOST_PROPERTY);
	}

	/** Runs the main looper until done says true, or fails after 15 s. */
	public static void waitFor(String what, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 600; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out waiting for " + what);
	}
}
