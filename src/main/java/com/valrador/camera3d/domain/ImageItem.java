/*
 * Serializable mutable record for one media file; the list tasks fill it from a path and set the
 * video flag for mp4 files, while the id and thumbnail path start as null.
 */
package com.valrador.camera3d.domain;

import java.io.Serializable;

public class ImageItem implements Serializable {
    public String mImageId;
    public long dateTakenInMs;
    public String mImagePath = null;
    public String mThumbnailPath = null;
    public boolean mIsSelected = false;
    public boolean mIsVideo = false;

    public ImageItem() {
        mImageId = null;
    }

    public ImageItem(String imagePath, boolean isVideo) {
        mImagePath = imagePath;
        mIsVideo = isVideo;
    }

    @Override
    public String toString() {
        return "StereoImageItem [mImagePath=" + mImagePath +  "]";
    }
}
