/*
 * Watches the device's external image and video collections and records whether each has changed
 * since the caller last cleared its flag. register attaches both observers to the content resolver
 * and unregister detaches them. The observers only ever set their flag to true, and callers poll
 * and reset it through the synchronized getters and setters.
 */
package com.valrador.camera3d.manager.imageitem;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

public class MediaStoreObserver {

    protected final Context context;
    private boolean isVideoChanged = false;
    private boolean isImageChanged = false;

    /**
     * With a null Handler, onChange runs on the thread that delivers the notification, so the flag
     * is updated through the synchronized setter.
     */
    protected final ContentObserver extVideosContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            setIsVideoChanged(true);
            Log.d("observer","extVideosContentObserver uri is "+uri);
        }
    };

    protected final ContentObserver extPhotosContentObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange);
            setIsImageChanged(true);
            Log.d("observer","extPhotosContentObserver uri is "+uri);
        }
    };

    public MediaStoreObserver(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * A flag stays true after a change until the caller sets it back to false.
     */
    public synchronized boolean getIsVideoChanged(){
        return isVideoChanged;
    }

    public synchronized boolean getIsImageChanged(){
        return isImageChanged;
    }

    public synchronized void setIsVideoChanged(boolean isVideoChanged){
        this.isVideoChanged = isVideoChanged;
    }

    public synchronized void setIsImageChanged(boolean isImageChanged){
        this.isImageChanged = isImageChanged;
    }


    /**
     * Passing true for descendants also reports changes to individual item URIs under each
     * collection.
     */
    public void register() {
            getContext().getContentResolver().registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, extVideosContentObserver);
            getContext().getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, extPhotosContentObserver);
    }


    public void unregister() {
        getContext().getContentResolver().unregisterContentObserver(extVideosContentObserver);
        getContext().getContentResolver().unregisterContentObserver(extPhotosContentObserver);
    }
}
