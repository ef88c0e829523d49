package com.valrador.camera3d.photoeditor;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows a Photo with OpenGL ES 2, fitted into the view with its aspect kept. A 3D (side by side)
 * picture is drawn whole while 3D is enabled, for a 3D panel to split between the eyes; with 3D
 * disabled only its left half is drawn. Work on the Photo runs on the GL thread through queue().
 */
public class PhotoView extends GLSurfaceView implements GLSurfaceView.Renderer {

    public interface PhotoViewListener {
        void onSetPhotoDone();
    }

    private static final String VERTEX_SHADER = "attribute vec4 aPos; attribute vec2 aTex; varying vec2 vTex;"
            + " void main() { gl_Position = aPos; vTex = aTex; }";
    private static final String FRAGMENT_SHADER = "precision mediump float; varying vec2 vTex;"
            + " uniform sampler2D uTex; void main() { gl_FragColor = texture2D(uTex, vTex); }";

    private volatile Photo mPhoto;
    private volatile boolean m3DEnabled;
    private volatile boolean mDeviceState = true;
    private volatile PhotoViewListener mListener;
    private boolean mNotifyDone;
    private int mProgram;
    private int mViewWidth;
    private int mViewHeight;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setPhotoViewListener(PhotoViewListener listener) {
        mListener = listener;
    }

    /** Runs r on the GL thread, before the next frame. */
    public void queue(Runnable r) {
        queueEvent(r);
    }

    /** Has the queued changes drawn. */
    public void flush() {
        requestRender();
    }

    /** The photo to show, or null for none; the listener hears when it has been drawn. */
    public void setPhoto(Photo photo, boolean notifyDone) {
        mPhoto = photo;
        mNotifyDone = photo != null && notifyDone;
        requestRender();
    }

    public void enabe3D() {
        m3DEnabled = true;
        requestRender();
    }

    public void disable3D() {
        m3DEnabled = false;
        requestRender();
    }

    /** Whether the device's 3D panel is on; with it off, pictures are drawn as 2D. */
    public void setDeviceState(boolean on) {
        mDeviceState = on;
        requestRender();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(mProgram, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(mProgram);
        Photo photo = mPhoto;
        if (photo != null) {
            photo.onContextLost();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Photo photo = mPhoto;
        if (photo == null || photo.width() == 0 || photo.height() == 0) {
            return;
        }
        boolean whole = m3DEnabled && mDeviceState;
        float texRight = whole ? 1f : 0.5f;
        // A 2D photo set while 3D is off is not side by side: the whole of it is shown.
        if (!whole && photo.width() < 2 * photo.height() * 0.9f) {
            texRight = 1f;
        }
        float picAspect = photo.width() * texRight / photo.height();
        float viewAspect = (float) mViewWidth / mViewHeight;
        float sx = picAspect > viewAspect ? 1f : picAspect / viewAspect;
        float sy = picAspect > viewAspect ? viewAspect / picAspect : 1f;
        float[] quad = { -sx, -sy, 0f, 1f, sx, -sy, texRight, 1f, -sx, sy, 0f, 0f, sx, sy, texRight, 0f };
        FloatBuffer buffer = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        buffer.put(quad).position(0);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        photo.bindTexture();
        int pos = GLES20.glGetAttribLocation(mProgram, "aPos");
        int tex = GLES20.glGetAttribLocation(mProgram, "aTex");
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(pos);
        buffer.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(tex);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(mProgram, "uTex"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        if (mNotifyDone) {
            mNotifyDone = false;
            post(new Runnable() {
                @Override
                public void run() {
                    PhotoViewListener listener = mListener;
                    if (listener != null) {
                        listener.onSetPhotoDone();
                    }
                }
            });
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
