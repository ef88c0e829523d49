// A stand-in for the Mojing VR SDK's MojingSurfaceView: a GLSurfaceView with an OpenGL ES 2.0
// context. Time warp and multi-threaded rendering are engine options; they are kept, not acted on.
package com.cyveto.mojing;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class MojingSurfaceView extends GLSurfaceView {
	private boolean mTimeWarp;
	private boolean mMultiThread;

	public MojingSurfaceView(Context context) {
		this(context, null);
	}

	public MojingSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setEGLContextClientVersion(2);
	}

	public void setTimeWarp(boolean enable) {
		mTimeWarp = enable;
	}

	public void setMultiThread(boolean enable) {
		mMultiThread = enable;
	}
}
