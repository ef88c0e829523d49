/*
 * Applies whitening and sanding in one LibImgFun call on the source bitmap, which also fills an
 * Info with an error code and the result size, then wraps the returned pixels with createBmp; any
 * failure yields null.
 */
package com.valrador.camera3d.photoeditor.imageprocess;

import android.graphics.Bitmap;

import com.valrador.camera3d.utils.CamLog;
import com.valrador.stereoImgLib.Info;
import com.valrador.stereoImgLib.LibImgFun;

public class SkinBeautyProcessor extends ImageProcessor
{
    float mWhiteRatio;
    float mBuffingRatio;
    
    public SkinBeautyProcessor(Bitmap bmp, float whiteRatio, float buffingRatio)
    {
        // The base mRatio receives the whitening ratio, but process() reads mWhiteRatio and
        // mBuffingRatio.
        super(bmp, whiteRatio);
        
        mWhiteRatio = whiteRatio;
        mBuffingRatio = buffingRatio;
    }
    
    @Override
    public Bitmap process()
    {
    	Info info = new Info();
    	int[] resultInt = null;
    	Bitmap resultImg = null;
        
        CamLog.d("SkinWhitingProcessor", "SkinWhitingProcessor begin");
        resultInt = LibImgFun.faceWhiteningAndSanding(info, mSrcBmp, mWhiteRatio, mBuffingRatio);
        CamLog.d("SkinWhitingProcessor", "errCode:"+info.errCode);
        // Any nonzero code returns null before createBmp, so the returned array is never read.
        if(info.errCode != 0){
        	return null;
        }
        // Width and height come from the Info filled by the library call, not from mSrcBmp.
        resultImg = createBmp(resultInt, info.width, info.height);
        
        return resultImg;
    }
}
