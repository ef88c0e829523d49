package com.valrador.camera3d.vralbum;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Canvas;
import android.util.Log;

import com.valrador.camera3d.saver.Storage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Thumbnails of 3D pictures for the VR album. A 3D picture holds the left and right views side
 * by side; its VR thumbnail is the left view alone, cropped from the centre to the target's
 * aspect and scaled to the target size, saved as JPEG at Storage.getVR3DPicThumbnailFile.
 */
public class VRBitmapUtil {
    private static final String TAG = "VRBitmapUtil";
    private static final String FILE_SCHEME = "file://";

    /**
     * Writes the thumbnail of imagePath (a path, or a file:// URI) and returns the thumbnail's
     * path, or null when the picture can't be decoded or the thumbnail can't be written.
     */
    public static String createVR3DPictureThumbnail(String imagePath, int targetWidth, int targetHeight) {
        String path = imagePath.startsWith(FILE_SCHEME) ? imagePath.substring(FILE_SCHEME.length()) : imagePath;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // The left view is half the width; sample down while it stays at least the target size.
        int viewWidth = options.outWidth / 2;
        int sample = 1;
        while (viewWidth / (sample * 2) >= targetWidth && options.outHeight / (sample * 2) >= targetHeight) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        Bitmap thumbnail = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.RGB_565);
        new Canvas(thumbnail).drawBitmap(source, centreCrop(source.getWidth() / 2, source.getHeight(),
                targetWidth, targetHeight), new Rect(0, 0, targetWidth, targetHeight), null);
        source.recycle();

        File file = Storage.getVR3DPicThumbnailFile(imagePath);
        try {
            FileOutputStream out = new FileOutputStream(file);
            thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            Log.e(TAG, "can't write " + file, e);
            return null;
        } finally {
            thumbnail.recycle();
        }
        return file.getAbsolutePath();
    }

    /** The largest centred part of a width x height view with the target's aspect. */
    static Rect centreCrop(int width, int height, int targetWidth, int targetHeight) {
        if ((long) width * targetHeight > (long) height * targetWidth) {
            int w = (int) ((long) height * targetWidth / targetHeight);
            int left = (width - w) / 2;
            return new Rect(left, 0, left + w, height);
        }
        int h = (int) ((long) width * targetHeight / targetWidth);
        int top = (height - h) / 2;
        return new Rect(0, top, width, top + h);
    }
}
