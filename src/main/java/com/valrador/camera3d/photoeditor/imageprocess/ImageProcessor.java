/*
 * Base for the photo editor's bitmap filters: a constructor stores the source bitmap and an
 * optional ratio, subclasses override process() to run their filter, and createBmp turns the
 * returned pixel array into a Bitmap; the base process() itself yields null.
 */
package com.valrador.camera3d.photoeditor.imageprocess;

import android.graphics.Bitmap;

import com.valrador.camera3d.utils.CamLog;

public class ImageProcessor 
{
    Bitmap mSrcBmp;
    float mRatio;
    
    public ImageProcessor(){
    }
    
    public ImageProcessor(Bitmap bmp)
    {
        mSrcBmp = bmp;
    }
    
    public ImageProcessor(Bitmap bmp, float ratio)
    {
        mSrcBmp = bmp;
        mRatio = ratio;

    }
    
    public Bitmap process()
    {
        return null;
    }
    
    /**
     * Builds an ARGB_8888 bitmap and copies pixels with a row stride equal to width, so pixels
     * needs at least width*height ints (a 4x3 image needs 12); on OutOfMemoryError it logs and
     * returns null.
     */
    public Bitmap createBmp(int[] pixels, int width, int height)
    {
    	Bitmap resultImg = null;
        
        try{
        	resultImg = Bitmap.createBitmap(width, height,
                    Bitmap.Config.ARGB_8888);
        	resultImg.setPixels(pixels, 0, width, 0, 0, width, height);
        }catch(OutOfMemoryError e){
        	CamLog.e("ImageProcessor",e.toString());
        }
        
        return resultImg;
    }    
}
