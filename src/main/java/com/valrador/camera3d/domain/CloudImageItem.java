/*
 * Plain mutable holder for one image or video entry: path, thumbnail path, selection and video
 * flags, an integer id and an upload-time string; toString shows only the path.
 */
package com.valrador.camera3d.domain;

public class CloudImageItem{
    public String mImageId = null;
    public String mImagePath = null;
    public String mThumbnailPath = null;
    public boolean mIsSelected = false;
    public boolean mIsVideo = false;
	public int mCloudImageId;
	public String mUpLoadTime;

    public CloudImageItem() {
    }

    public CloudImageItem(String imagePath, boolean isVideo) {
        mImagePath = imagePath;
        mIsVideo = isVideo;
    }

    @Override
    public String toString() {
        return "mImagePath=" + mImagePath;
    }
}
