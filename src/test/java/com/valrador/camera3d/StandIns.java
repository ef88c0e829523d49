package com.valrador.camera3d;

/**
 * Starts, in this JVM on 127.0.0.1, the stand-ins from stubs/ that the app talks to, and points
 * the app's hosts at them.
 */
public class StandIns {
	public static void startAll() throws Exception {
	}

	public static void stopAll() {
	}
}
