package com.valrador.camera3d;

import com.valrador.stubs.cloud.CloudServer;
import com.valrador.stubs.content.ContentServer;
import com.valrador.stubs.media.MediaStoreStandIn;
import com.valrador.stubs.signin.SignInServer;

/**
 * Registers the MediaStore stand-in and starts, in this JVM on 127.0.0.1, the servers from stubs/
 * that the app talks to, pointing the app's hosts at them.
 */
public class StandIns {
	public static void startAll() throws Exception {
		MediaStoreStandIn.register(org.robolectric.RuntimeEnvironment.getApplication());
		System.setProperty("loginsdk.server", "http://127.0.0.1:" + SignInServer.start(0));
		System.setProperty("vrcamera.api.host", "http://127.0.0.1:" + ContentServer.start(0));
		System.setProperty("vrcamera.cloud.thrift", "127.0.0.1:" + CloudServer.start(0));
	}

	public static void stopAll() {
		SignInServer.stop();
		CloudServer.stop();
		ContentServer.stop();
	}
}
