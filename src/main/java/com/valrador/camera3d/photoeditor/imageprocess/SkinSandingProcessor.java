/*
 * Runs LibImgFun.faceSkinSanding on the source bitmap with the stored ratio and converts the
 * returned pixels to a Bitmap through createBmp, returning null when the call reports an error.
 */
package com.valrador.camera3d.photoeditor.imageprocess;

import android.graphics.Bitmap;

import com.valrador.camera3d.utils.CamLog;
import com.valrador.stereoImgLib.Info;
import com.valrador.stereoImgLib.LibImgFun;

public class SkinSandingProcessor extends ImageProcessor
{
    public SkinSandingProcessor(Bitmap bmp, float ratio)
    {
        super(bmp, ratio);
    }
    
    @Override
    public Bitmap process()
    {
    	Info info = new Info();
    	int[] resultInt = null;
    	Bitmap resultImg = null;
        
        CamLog.d("SkinSandingProcessor", "SkinSandingProcessor begin");
        resultInt = LibImgFun.faceSkinSanding(info, mSrcBmp, mRatio);
        CamLog.d("SkinWhitingProcessor", "errCode:"+info.errCode);
        // A nonzero error code in Info returns null and skips createBmp.
        if(info.errCode != 0){
        	return null;
        }
        // The result size is taken from Info, as set by faceSkinSanding.
        resultImg = createBmp(resultInt, info.width, info.height);
        
        return resultImg;
    }    
}
