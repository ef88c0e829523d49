package com.valrador.camera3d.utils;

/** A logger tagged with the simple name of the class that owns it. */
public class XLog {
	private final String mTag;

	public XLog(Class<?> clazz) {
		mTag = clazz.getSimpleName();
	}

	public void debug(String msg) {
		CamLog.d(mTag, msg);
	}
}
