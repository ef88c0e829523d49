// A stand-in for GPUImage's GPUImageRenderer (jp.co.cyberagent.android.gpuimage). The real one draws
// camera frames with GL; this one only clears the view and keeps the last camera preview frame as a
// Bitmap.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.io.ByteArrayOutputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImageRenderer implements Camera.PreviewCallback, GLSurfaceView.Renderer {
    private GPUImageFilter mFilter;
    private byte[] mLastFrame;
    private int mFrameWidth;
    private int mFrameHeight;

    public GPUImageRenderer(GPUImageFilter filter) {
        mFilter = filter;
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        synchronized (this) {
            mLastFrame = data;
            mFrameWidth = size.width;
            mFrameHeight = size.height;
        }
    }

    /** The last preview frame (NV21) as a Bitmap, or null before the first frame. */
    public Bitmap getPreviewBitmap() {
        byte[] frame;
        int w, h;
        synchronized (this) {
            frame = mLastFrame;
            w = mFrameWidth;
            h = mFrameHeight;
        }
        if (frame == null || frame.length < w * h * 3 / 2) {
            return null;
        }
        YuvImage yuv = new YuvImage(frame, ImageFormat.NV21, w, h, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuv.compressToJpeg(new Rect(0, 0, w, h), 90, out);
        byte[] jpeg = out.toByteArray();
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
    }
}
