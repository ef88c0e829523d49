package com.valrador.camera3d.photoeditor.videoprocess;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;

/**
 * Test stand-in for an encoder fed through its input Surface, which Robolectric's MediaCodec
 * doesn't do: each eglSwapBuffers on the InputSurface becomes one encoded sample, and
 * signalEndOfInputStream the end-of-stream buffer. It records the configured format.
 */
@Implements(MediaCodec.class)
public class SurfaceEncoderShadow extends ShadowMediaCodec {
	public static volatile MediaFormat sFormat;
	static volatile int sSwaps;
	private int mSent;
	private boolean mEnded;

	private static final byte[] SAMPLE = { 0, 0, 0, 1, 0 };

	/** Robolectric's MediaMuxer writes the samples' bytes one after another. */
	public static int sampleCount(String mp4Path) {
		return (int) (new java.io.File(mp4Path).length() / SAMPLE.length);
	}

	public static void reset() {
		sFormat = null;
		sSwaps = 0;
	}

	@Implementation
	protected Surface createInputSurface() {
		sFormat = getInputFormat();
		return new Surface(new SurfaceTexture(0));
	}

	@Implementation
	protected void signalEndOfInputStream() {
		mEnded = true;
	}

	@Override
	@Implementation
	protected int native_dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeoutUs) {
		int status = super.native_dequeueOutputBuffer(info, 0);
		if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			return status;
		}
		if (mSent < sSwaps) {
			ByteBuffer out = getBuffers(false)[0];
			out.clear();
			out.put(SAMPLE);
			info.set(0, SAMPLE.length, mSent, 0);
			mSent++;
			return 0;
		}
		if (mEnded) {
			info.set(0, 0, mSent, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
			return 0;
		}
		return MediaCodec.INFO_TRY_AGAIN_LATER;
	}

	@Override
	@Implementation
	protected void releaseOutputBuffer(int index, boolean render) {
	}

	/** Counts the frames the InputSurface hands to the encoder. */
	@Implements(EGL14.class)
	public static class SwapCounter extends ShadowEGL14 {
		@Implementation
		protected static boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) {
			sSwaps++;
			return true;
		}
	}
}
