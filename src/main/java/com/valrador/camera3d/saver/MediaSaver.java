package com.valrador.camera3d.saver;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.valrador.camera3d.camera.exif.ExifInterface;

/**
 * Saves captured images to storage and reports each result through a callback.
 */
public interface MediaSaver {
    /*
     * Callback which will be invoked after the media is saved.
     */
    public interface OnMediaSavedListener {
        /**
         * Called with the Uri of the saved item.
         */
        void onMediaSaved(Uri uri);
    }

    /*
     * QueueListener provides a callback when the queue changes.
     */
    public interface QueueListener {
        /**
         * isFull reports whether the save queue is full.
         */
        void onQueueStatus(boolean isFull);
    }

    /**
     * Takes encoded JPEG bytes, with their size, orientation and EXIF data.
     */
    public void add2DImage(byte[] jpeg, String title, int width,
            int height, int orientation, ExifInterface exif,
            OnMediaSavedListener l, ContentResolver resolver);
	
	public void add2DImage(Bitmap bmp, String title,
			   OnMediaSavedListener l, Context context);
	
	public void addJpgIntoStore(String bmp, OnMediaSavedListener l, Context context);
}
