/*
 * Process-wide singleton that holds the settings for a media selector: the feature that opened it,
 * the minimum and maximum photo counts, two resource ids and the chosen items. Callers get it
 * through getInstance. They should set the start mode before the item list, because setmItemList
 * acts according to mStart.
 */
package com.valrador.camera3d.manager.imageitem;

import com.valrador.camera3d.domain.ImageItem;

import java.util.List;

public class SelectorParameter {
    /**
     * The feature that opened the selector; setmItemList treats the two values differently.
     */
    public enum START {
        MOVIE_MAKER,
        SPECIAL_EFFECT;
    }
    private int mMaxPhoto;
    private int mMinPhoto;
    private List<ImageItem> mItemList = null;

    public START getmStart() {
        return mStart;
    }

    public void setmStart(START mStart) {
        this.mStart = mStart;
    }

    public List<ImageItem> getmItemList() {
        return mItemList;
    }

    /**
     * In MOVIE_MAKER mode the first non-null list stays and later calls are ignored. In
     * SPECIAL_EFFECT mode every call replaces the list, including with null. With no mode set, the
     * call does nothing.
     */
    public void setmItemList(List<ImageItem> mItemList) {
        if (mStart == START.MOVIE_MAKER && this.mItemList == null) {
            this.mItemList = mItemList;
        } else if (mStart == START.SPECIAL_EFFECT) {
            this.mItemList = mItemList;
        }
    }

    public int getmMaxPhoto() {
        return mMaxPhoto;
    }

    public void setmMaxPhoto(int mMaxPhoto) {
        this.mMaxPhoto = mMaxPhoto;
    }

    public int getmMinPhoto() {
        return mMinPhoto;
    }

    public void setmMinPhoto(int mMinPhoto) {
        this.mMinPhoto = mMinPhoto;
    }

    public int getmWarningResId() {
        return mWarningResId;
    }

    public void setmWarningResId(int mWarningResId) {
        this.mWarningResId = mWarningResId;
    }

    public int getmTextResId() {
        return mTextResId;
    }

    public void setmTextResId(int mTextResId) {
        this.mTextResId = mTextResId;
    }

    private START mStart;
    private int mWarningResId;
    private int mTextResId;

    private SelectorParameter() {

    };

    public static SelectorParameter getInstance() {
        return instance;
    }

    /**
     * Created when the class is initialised, so getInstance returns this one shared object to
     * every caller.
     */
    private static SelectorParameter instance = new SelectorParameter();

}
