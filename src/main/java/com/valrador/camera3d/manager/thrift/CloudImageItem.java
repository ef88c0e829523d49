/*
 * Carries one image or video entry as public fields, which the database and task code read and
 * write directly. It is Serializable, so an item can be passed whole wherever Java serialization
 * is used.
 */
package com.valrador.camera3d.manager.thrift;

import java.io.Serializable;

public class CloudImageItem implements Serializable {

	/**
	 * A fixed id keeps serialized items readable across builds as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -2367438677699783556L;
	public int mCloudImageId;
	public String mImagePath;
	public String mImageId = null;
	public String mThumbnailPath = null;
	public long dateTakenInMs;
	public boolean mIsSelected = false;
	public boolean mIsVideo = false;
	public String mUpLoadTime;
	public float mAdjust;
	public boolean mL_r_switch;

	public CloudImageItem() {
	}

	public CloudImageItem(String mImagePath, float adjust, boolean l_r_switch) {
		super();
		this.mImagePath = mImagePath;
		this.mAdjust = adjust;
		this.mL_r_switch = l_r_switch;
	}

	public CloudImageItem(String mImagePath, boolean isVideo) {
		super();
		this.mImagePath = mImagePath;
		this.mIsVideo = isVideo;

	}

	/**
	 * Shows only the path, adjust and switch values, not the cloud ids or flags.
	 */
	@SuppressWarnings("boxing")
	@Override
	public String toString() {
		return "StereoImageItem [mImagePath=" + mImagePath + ", adjust="
				+ mAdjust + ", l_r_switch=" + mL_r_switch + "]";
	}

}
