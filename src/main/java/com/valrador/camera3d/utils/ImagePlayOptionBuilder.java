/*
 * Preconfigures Universal Image Loader display options with memory and disk caching, EXIF-aware
 * orientation and a 1000 ms fade-in. Callers then attach a single placeholder image that is shown
 * while loading, for an empty URI and on failure.
 */
package com.valrador.camera3d.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class ImagePlayOptionBuilder extends DisplayImageOptions.Builder {

    public ImagePlayOptionBuilder(){
        cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
        .displayer(new FadeInBitmapDisplayer(1000));
    }
    
    /**
     * The resource-id overload also stretches the image to the exact target size and decodes in
     * RGB_565 (2 bytes per pixel, no alpha), while the Drawable overload leaves those settings as
     * they are.
     */
    public DisplayImageOptions.Builder setDefaultImage(int drawableId) {
        showImageOnFail(drawableId)
                .showImageForEmptyUri(drawableId)
                .showImageOnLoading(drawableId)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565);
        return this;
    }

    public DisplayImageOptions.Builder setDefaultImage(Drawable drawable) {
        showImageOnFail(drawable)
                .showImageForEmptyUri(drawable)
                .showImageOnLoading(drawable);
        return this;
    }
}
