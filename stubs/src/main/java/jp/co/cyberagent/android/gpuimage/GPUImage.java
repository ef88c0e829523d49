// A stand-in for GPUImage (jp.co.cyberagent.android.gpuimage), a GL image-filter library that is not
// served as a jar and cannot render here. Filters run on the CPU (GPUImageFilter.apply); the camera
// preview runs into an off-screen texture, its frames kept for getRenderer().getPreviewBitmap(), and
// the view is only cleared; saveToPictures really writes the JPEG file and calls the listener.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class GPUImage {
    private final Context mContext;
    private final GPUImageRenderer mRenderer;
    private GLSurfaceView mGlSurfaceView;
    private GPUImageFilter mFilter;
    private Bitmap mCurrentBitmap;

    public GPUImage(Context context) {
        mContext = context;
        mFilter = new GPUImageFilter();
        mRenderer = new GPUImageRenderer(mFilter);
    }

    /** The view gets the renderer, which only clears it: no camera frame is drawn with GL here. */
    public void setGLSurfaceView(GLSurfaceView view) {
        mGlSurfaceView = view;
        view.setEGLContextClientVersion(2);
        view.setRenderer(mRenderer);
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /** Starts the camera's preview into an off-screen texture; its frames go to the renderer. */
    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        camera.setPreviewCallback(mRenderer);
        try {
            camera.setPreviewTexture(new SurfaceTexture(0));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        camera.startPreview();
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
        mRenderer.setFilter(filter);
    }

    public GPUImageFilter getFilter() {
        return mFilter;
    }

    public void setImage(Bitmap bitmap) {
        mCurrentBitmap = bitmap;
    }

    public void deleteImage() {
        mCurrentBitmap = null;
    }

    public void requestRender() {
        if (mGlSurfaceView != null) {
            mGlSurfaceView.requestRender();
        }
    }

    public GPUImageRenderer getRenderer() {
        return mRenderer;
    }

    public Bitmap getBitmapWithFilterApplied() {
        return getBitmapWithFilterApplied(mCurrentBitmap);
    }

    /** A copy of the bitmap with the filter's apply() run on each pixel, since no shader can run. */
    public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap out = bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, true);
        int w = out.getWidth();
        int[] row = new int[w];
        for (int y = 0; y < out.getHeight(); y++) {
            out.getPixels(row, 0, w, 0, y, w, 1);
            for (int x = 0; x < w; x++) {
                row[x] = mFilter.apply(row[x]);
            }
            out.setPixels(row, 0, w, 0, y, w, 1);
        }
        return out;
    }

    /**
     * Writes the bitmap as a JPEG to folderName/fileName on a background thread, then calls
     * onPictureSaved(path) on the main thread, and onPictureSaved(uri) once the media scanner has
     * the file.
     */
    public void saveToPictures(final Bitmap bitmap, final String folderName, final String fileName,
            final OnPictureSavedListener listener) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread("GPUImage-save") {
            @Override
            public void run() {
                final File file = new File(folderName, fileName);
                try {
                    file.getParentFile().mkdirs();
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onPictureSaved(file.getAbsolutePath());
                        }
                    }
                });
                MediaScannerConnection.scanFile(mContext, new String[] { file.getAbsolutePath() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (listener != null) {
                                            listener.onPictureSaved(uri);
                                        }
                                    }
                                });
                            }
                        });
            }
        }.start();
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);

        void onPictureSaved(String path);
    }
}
