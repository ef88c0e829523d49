/*
 * Watches the external image and video MediaStore tables, including descendant URIs, and turns any
 * change into message 200 on the caller's Handler. Both observers register in the constructor and
 * stay registered until destory is called.
 */
package com.valrador.camera3d.manager.services;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.MediaStore;

public class MediaObserver {
    private Context mContext;
    private Observer mVideoObserver;
    private Observer mImageObserver;
    
    private Handler mHandler;

    public MediaObserver(Context context, Handler handler) {
        mHandler = handler;
        mContext = context;
        mVideoObserver = new Observer(mHandler);
        mImageObserver = new Observer(mHandler);
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, mVideoObserver);
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, mImageObserver);
    }
    
    public void destory() {
        mContext.getContentResolver().unregisterContentObserver(mVideoObserver);
        mContext.getContentResolver().unregisterContentObserver(mImageObserver);
    }
    
    private final class Observer extends ContentObserver {
        private Handler mHandler;
        public Observer(Handler handler) {
            // Handing the handler to super makes onChange run on that handler's thread.
            super(handler);
            mHandler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            if(mHandler != null) {
                // Only a bare what code is sent, so the receiver cannot tell image changes from
                // video ones or see the selfChange flag.
                mHandler.sendEmptyMessage(200);
            }
        }
    }

}
