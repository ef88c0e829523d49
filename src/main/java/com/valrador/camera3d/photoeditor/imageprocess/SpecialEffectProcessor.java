/*
 * Chooses an effect clip and mask from EffectHelper's 2D or 3D tables depending on whether the
 * output path lies under the 2D storage directory, looks up the effect's frame indexes, and hands
 * these with the image list and optional frame list to VideoEncodeMuxer. The bitmap constructor
 * prepares a left view, while the list constructors supply the inputs that process() forwards to
 * the muxer.
 */
package com.valrador.camera3d.photoeditor.imageprocess;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;

import com.valrador.camera3d.photoeditor.videoprocess.VideoEncodeMuxer;
import com.valrador.camera3d.saver.Storage;
import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.CamLog;
import com.valrador.camera3d.utils.EffectHelper;
import com.valrador.stereoImgLib.Info;

import java.util.ArrayList;

/**
 * Encodes an effect video to mOutVideoPath; process() returns null, so callers use the written
 * file, and throws when the encoding fails.
 */
public class SpecialEffectProcessor extends ImageProcessor
{
    private Bitmap mLeftBmp = null;
    private Boolean mIs3DImage;
    private int mEffectID;
    private String mOutVideoPath;
    private String[] mImgList;
    private Context mCxt;
    private AssetManager mAssetManager;
    private ArrayList<Bitmap> mFrameList;
    
    public SpecialEffectProcessor(Bitmap bmp, boolean is3DImage, int effectID, String outVideoPath, Context context, AssetManager assets)
    {
        super(bmp);
        
        mCxt = context;
        mAssetManager =  assets;
        mIs3DImage = is3DImage;
        mEffectID = effectID;
        mOutVideoPath = outVideoPath;


        if(mIs3DImage){
            // For a 3D image the left view is cut from bmp by BitmapUtil.getLeftBitmap; a 2D image
            // is used as given.
            mLeftBmp = BitmapUtil.getLeftBitmap(bmp);
        }else {
            mLeftBmp = bmp;
        }
    }
    
    /**
     * The implicit super() call leaves mSrcBmp null; frames come from the image path list instead.
     */
    public SpecialEffectProcessor(String[] ImgList, boolean is3DImage, int effectID, String outVideoPath, Context context, AssetManager assets){
        mCxt = context;
        mAssetManager =  assets;
        mIs3DImage = is3DImage;
        mEffectID = effectID;
        mOutVideoPath = outVideoPath;
        
        mImgList = ImgList;
    }
   
    
    /**
     * Same as the list constructor but also keeps frameList for the muxer; the other constructors
     * leave mFrameList null.
     */
    public SpecialEffectProcessor(String[] ImgList, boolean is3DImage, int effectID, String outVideoPath, Context context, AssetManager assets, ArrayList<Bitmap> frameList){
        mCxt = context;
        mAssetManager =  assets;
        mIs3DImage = is3DImage;
        mEffectID = effectID;
        mOutVideoPath = outVideoPath;
        
        mImgList = ImgList;
        mFrameList = frameList;
    }
    
    @Override
    public Bitmap process()
    {   	
    	Info info = new Info();
        Boolean is3DEffect = true;

        String effectPath = null;
        String maskPath = null;
        int[] frameIndex = null;
        boolean flipH = true;
        
        // The table is chosen by the output path, not by mIs3DImage: a path containing
        // Storage.S2D_DIRECTORY selects the 2D table. Each row holds the effect path at [0] and
        // the mask path at [1]; mEffectID must be a valid row index or an
        // ArrayIndexOutOfBoundsException is thrown.
        if(mOutVideoPath.contains(Storage.S2D_DIRECTORY)){    
            effectPath = EffectHelper.effects_video_2d[mEffectID][0];
            maskPath = EffectHelper.effects_video_2d[mEffectID][1];
            is3DEffect = false;
        }else{
            effectPath = EffectHelper.effects_video_3d[mEffectID][0];
            maskPath = EffectHelper.effects_video_3d[mEffectID][1];            
            is3DEffect = true;
        }
        
        CamLog.d("SpecialEffectProcessor", "SpecialEffectProcessor begin");
        
        // If either table entry is null, nothing is encoded and process() returns null without
        // throwing, so no video is written by this call.
        if(effectPath != null && maskPath != null){
            frameIndex = EffectHelper.getEffectFrameByIndex(is3DEffect, mEffectID, true);
            // 2D effects are flipped horizontally, 3D effects are not.
            flipH = is3DEffect ? false : true;
            VideoEncodeMuxer vem = new VideoEncodeMuxer(effectPath, mOutVideoPath, mCxt, mImgList, frameIndex, flipH, mFrameList);
            try {
                vem.videoEncode();
            } catch (Throwable t) {
                // Any Throwable, including Errors, is rethrown as a RuntimeException with the
                // cause attached, so a failed video is never registered or shared as saved.
                throw new RuntimeException("VideoEncodeMuxer failed", t);
            }
        }

        
        CamLog.d("SpecialEffectProcessor", "errCode:"+info.errCode);
        return null;

    }
}
