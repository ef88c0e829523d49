package com.valrador.camera3d.photoeditor.videoprocess;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Composes one video frame with GLES 2 in the current EGL context (the encoder's InputSurface):
 * drawImage draws the photo over the whole surface, then blends the current effect frame over it.
 * Build it after InputSurface.makeCurrent, on the same thread.
 *
 * getSurface gives the Surface a video decoder would render into (a SurfaceTexture on its own
 * texture). VideoEncodeMuxer decodes no video; it feeds the effect frames as bitmaps through
 * setBmp, so nothing is written to that Surface.
 */
public class OutputSurface {
	private static final String TAG = "OutputSurface";

	private static final String VERTEX_SHADER =
			"attribute vec4 aPosition;" +
			"attribute vec2 aTexCoord;" +
			"varying vec2 vTexCoord;" +
			"void main() {" +
			"  gl_Position = aPosition;" +
			"  vTexCoord = aTexCoord;" +
			"}";

	private static final String FRAGMENT_SHADER =
			"precision mediump float;" +
			"varying vec2 vTexCoord;" +
			"uniform sampler2D sTexture;" +
			"void main() {" +
			"  gl_FragColor = texture2D(sTexture, vTexCoord);" +
			"}";

	/** A full-surface quad; the bitmap's top row (texture t = 0) goes to the top of the frame. */
	private static final float[] QUAD = {
			// x, y, s, t
			-1f, -1f, 0f, 1f,
			1f, -1f, 1f, 1f,
			-1f, 1f, 0f, 0f,
			1f, 1f, 1f, 0f,
	};

	private FloatBuffer mQuad;
	private int mProgram;
	private int mPositionHandle;
	private int mTexCoordHandle;
	private int mSamplerHandle;
	/** [0] photo, [1] effect frame, [2] the decoder-side SurfaceTexture. */
	private int[] mTextures = new int[3];

	private Bitmap mPhotoBmp;
	private boolean mPhotoChanged;
	private boolean mHasFrame;

	private SurfaceTexture mSurfaceTexture;
	private Surface mSurface;

	public OutputSurface(Bitmap photo) {
		mQuad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder())
				.asFloatBuffer();
		mQuad.put(QUAD).position(0);

		mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
		mSamplerHandle = GLES20.glGetUniformLocation(mProgram, "sTexture");

		GLES20.glGenTextures(mTextures.length, mTextures, 0);
		for (int i = 0; i < 2; i++) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
			GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		}
		mSurfaceTexture = new SurfaceTexture(mTextures[2]);
		mSurface = new Surface(mSurfaceTexture);

		setPhotoBmp(photo);
	}

	public Surface getSurface() {
		return mSurface;
	}

	/** The next drawImage uses this photo. */
	public void setPhotoBmp(Bitmap photo) {
		mPhotoBmp = photo;
		mPhotoChanged = true;
	}

	/** Uploads the effect frame drawn over the photo by the next drawImage. */
	public void setBmp(Bitmap frame) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[1]);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, frame, 0);
		mHasFrame = true;
	}

	public void drawImage() {
		if (mPhotoChanged) {
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
			GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, mPhotoBmp, 0);
			mPhotoChanged = false;
		}
		GLES20.glClearColor(0f, 0f, 0f, 1f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(mProgram);

		drawTexture(mTextures[0]);
		if (mHasFrame) {
			// Bitmaps are uploaded with premultiplied alpha.
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			drawTexture(mTextures[1]);
			GLES20.glDisable(GLES20.GL_BLEND);
		}
		GLES20.glFinish();
	}

	public void release() {
		mSurface.release();
		mSurfaceTexture.release();
		GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
		GLES20.glDeleteProgram(mProgram);
		mSurface = null;
		mSurfaceTexture = null;
		mPhotoBmp = null;
	}

	private void drawTexture(int texture) {
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
		GLES20.glUniform1i(mSamplerHandle, 0);

		mQuad.position(0);
		GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 16, mQuad);
		GLES20.glEnableVertexAttribArray(mPositionHandle);
		mQuad.position(2);
		GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 16, mQuad);
		GLES20.glEnableVertexAttribArray(mTexCoordHandle);

		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

		GLES20.glDisableVertexAttribArray(mPositionHandle);
		GLES20.glDisableVertexAttribArray(mTexCoordHandle);
	}

	private static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			throw new RuntimeException("could not link program: " + GLES20.glGetProgramInfoLog(program));
		}
		return program;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			Log.e(TAG, "could not compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
		}
		return shader;
	}
}
