/*
 * Helpers for loading, scaling, rotating, compositing and saving bitmaps in the photo editor.
 * getBitmap calls decodeBitmap, which decodes the file at full size as ARGB_8888 and then shrinks
 * it to fit the target box in either orientation. The static effect builders center an image on a
 * fixed canvas. generate3DBmp4EffectNew prepares a half-width copy, and generate3DBmp4Effect draws
 * it into both halves of a 1920x1080 frame. createNewBmp merges a fit scale and the file's
 * orientation into one matrix.
 */
package com.valrador.camera3d.photoeditor;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.provider.MediaStore.Images;
import android.util.Log;

import com.valrador.camera3d.utils.BitmapUtil;
import com.valrador.camera3d.utils.CamLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {
	private static final String TAG ="BitmapUtils";
    private static final String[] IMAGE_PROJECTION = new String[] {
        Images.Media.ORIENTATION,
    };

    private static final int INDEX_ORIENTATION  = 0;
    private static final int DEFAULT_COMPRESS_QUALITY = 90;

    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    private static Bitmap createBitmap(Bitmap source, Matrix m) {
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, true);
    }

    private void closeStream(Closeable c) {
        if(c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads only the header with inJustDecodeBounds, so no pixels are allocated; the rect has left
     * and top 0 and stays empty when the file is missing.
     */
    public Rect getBitmapBounds(String path) {
        Rect result = new Rect();
        InputStream is = null;
        try {
            is = new FileInputStream(path);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            result.right = options.outWidth;
            result.bottom = options.outHeight;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeStream(is);
        }
        return result;
    }

    /**
     * Reads the media store orientation of the first row for the uri; a null cursor, no rows or
     * any query exception all give 0.
     */
    private int getOrientation(Uri imageUri) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(imageUri, IMAGE_PROJECTION, null, null, null);
            if (c != null && c.moveToNext()) {
                return c.getInt(INDEX_ORIENTATION);
            }
        } catch (Exception e) {
            // query failures fall back to no rotation
        } finally {
            if (c != null)
                c.close();
        }
        return 0;
    }

    private Bitmap decodeBitmap(String path, final int maxWidth, final int maxHeight) {
        Bitmap result = null;
        InputStream stream = null;
        try {
            Rect rect = getBitmapBounds(path);
            int w = rect.width();
            int h = rect.height();
            int wRatio = (int)Math.max(w / maxWidth, h / maxHeight);
            int hRatio = (int)Math.min(wRatio, Math.max(w / maxHeight, h / maxWidth));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inScaled off the bitmap keeps its file size with no density scaling, so the fit
            // below works on real pixel counts.
            options.inScaled=false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            stream = new FileInputStream(path);
            result = BitmapFactory.decodeStream(stream, null, options);
        }catch (FileNotFoundException e) {
            Log.e(TAG, "FileNotFoundException: " + path);
        } finally {
            closeStream(stream);
        }

        // Copies to ARGB_8888 when the decoder chose another config, recycling the original so
        // only one copy stays alive.
        if (result != null && result.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap convertedBitmap = result.copy(Bitmap.Config.ARGB_8888, true);
            result.recycle();
            result = convertedBitmap;
        }

        if (result != null){
            float scaleWidth = Math.min((float)maxWidth / result.getWidth(), (float)maxHeight / result.getHeight());
            float scaleHeight = Math.min((float)maxHeight / result.getWidth(), (float)maxWidth / result.getHeight());
            // The larger of the two fits lets the image fill the box either way round: with a
            // 1000x500 box, a 1000x2000 photo gives scaleWidth 0.25 and scaleHeight 0.5, so it
            // becomes 500x1000 and fits the box turned sideways. A scale of 1 or more leaves the
            // bitmap unscaled.
            float scale = Math.max(scaleWidth, scaleHeight);
            if (scale < 1) {
                Matrix m = new Matrix();
                m.setScale(scale, scale);
                Bitmap temp = createBitmap(result, m);
                result.recycle();
                result = temp;
            }
        }

        return result;
    }
    
    /***
     * get bitmap from path, scaled down to fit the given size
     */
    public Bitmap getBitmap(String path, int width, int height) {
        Bitmap rawBitmap = decodeBitmap(path, width, height);
        if (rawBitmap != null) {
            // With orientation fixed at 0 the rotate branch is skipped, and the decoded bitmap is
            // returned unrotated.
            int orientation = 0;
            if (orientation != 0) {
                Matrix m = new Matrix();
                m.setRotate(orientation);
                Bitmap temp = createBitmap(rawBitmap, m);
                rawBitmap.recycle();
                rawBitmap = temp;
            }
        }
        return rawBitmap;
    }

    
    public File saveBitmap(Bitmap bitmap, File targetFile, String name, Bitmap.CompressFormat format) {
        if(targetFile == null) {
            targetFile = context.getCacheDir();
        } else {
            // A target that exists as a plain file, or a directory that cannot be made, returns
            // null before anything is written.
            if(!targetFile.isDirectory() && !targetFile.mkdirs())
                return null;
        }

        File result = null;
        OutputStream stream = null;
        try {
            // Only PNG gets .png; every other format is named .jpg.
            String extension = (format == Bitmap.CompressFormat.PNG) ? ".png" : ".jpg";
            result = new File(targetFile, name + extension);
            stream = new FileOutputStream(result);
            // A false from compress, like a file that cannot be opened, turns the result into
            // null, so a non-null return means compress succeeded.
            if (!bitmap.compress(format, DEFAULT_COMPRESS_QUALITY, stream))
                result = null;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = null;
        } finally {
            closeStream(stream);
        }

        return result;
    }
/**
 * Output matches the source size, and the watermark is drawn at the padding offset and clipped at
 * the edges. With change true the watermark goes beneath the source and shows only where the
 * source is transparent; otherwise it is drawn on top. A null source returns null, while a null
 * watermark fails at getWidth.
 */
public  Bitmap generateBm( Bitmap srcBitmap,
			Bitmap waterMaskBitmap, int paddingLeft, 
			int paddingTop,boolean change)
	{
		if (srcBitmap == null)
		{
			return null;
		}
		int width = srcBitmap.getWidth();
		int height = srcBitmap.getHeight();
		int cw=waterMaskBitmap.getWidth();	
		int ch=waterMaskBitmap.getHeight();
		Bitmap  newb=null;
		// 创建一个新的和SRC长度宽度一样的位图
		newb = Bitmap.createBitmap(width, height,Bitmap.Config.ARGB_8888); 


		Canvas cv =new Canvas(newb);
		// 水印层
		if(change){
			cv.drawBitmap(waterMaskBitmap, paddingLeft,paddingTop,null );
			cv.drawBitmap(srcBitmap, 0, 0, null);
		}
		else{
			cv.drawBitmap(srcBitmap, 0, 0, null);
			cv.drawBitmap(waterMaskBitmap, paddingLeft,paddingTop,null );
		}
		// 保存
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newb;
	}
	/**
	 * Draws the source, then the left overlay, then the right overlay, each at its own offset, so
	 * a later layer covers an earlier one where they overlap.
	 */
	public  Bitmap  generate3DBmp(Bitmap srcBitmap,Bitmap mLeftBmp,int paddingLeft,int paddingTop,
			Bitmap mRightBmp,int paddingLeft1,int paddingTop1)
	{
		if (srcBitmap == null)
		{
			return null;
		}
		int srcWidth = srcBitmap.getWidth();
		int srcHeight = srcBitmap.getHeight();
		Bitmap  newb=null;
		// 创建一个bitmap
		newb = Bitmap.createBitmap(srcWidth, srcHeight,Bitmap.Config.ARGB_8888); 
		Canvas cv =new Canvas(newb);
		cv.drawBitmap(srcBitmap, 0, 0, null);
		cv.drawBitmap(mLeftBmp, paddingLeft,paddingTop,null );
		cv.drawBitmap(mRightBmp, paddingLeft1,paddingTop1,null);
		// 保存
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newb;
	}
	


	/**
	 * Places two copies of one image side by side on a 1920x1080 canvas, each centered in its
	 * 960-wide half. A 480x1080 input lands at x 240 and 1200, and a larger input gets negative
	 * padding and is clipped.
	 */
	private static  Bitmap generate3DBmp4Effect(Bitmap srcBitmap)
	{
		if (srcBitmap == null)
		{
			return null;
		}
		int dstWidth=1920;
		int dstHeight=1080;
		int srcWidth = srcBitmap.getWidth();
		int srcHeight = srcBitmap.getHeight();

		Bitmap  newb=null;
		// 创建一个bitmap
		newb = Bitmap.createBitmap(dstWidth, dstHeight,Bitmap.Config.ARGB_8888); 
		Canvas cv =new Canvas(newb);
		int paddingLeft=(dstWidth/2-srcWidth)/2;
		int paddingTop=(dstHeight-srcHeight)/2;
		cv.drawBitmap(srcBitmap, paddingLeft,paddingTop,null );
		cv.drawBitmap(srcBitmap, paddingLeft+dstWidth/2,paddingTop,null);
		// 保存
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newb;
	}
	public static  Bitmap generate3DBmp4EffectNew(Bitmap srcBitmap)
	{
		if (srcBitmap == null)
		{
			return null;
		}
		Bitmap tempBmp = null;
		Bitmap dstBmp = null;
		BitmapUtil mBitmapUtil = new BitmapUtil();
		Bitmap mLeftBmp = mBitmapUtil.getLeftBitmap(srcBitmap);
		int bitmapWidth;
		int bitmapHeight;
		// A left image whose width is strictly greater than its height is stretched to 960x1080
		// without keeping its aspect; square and portrait images take the else branch.
		if (mLeftBmp.getWidth()>mLeftBmp.getHeight()) {	
			bitmapWidth = 960;
			bitmapHeight = 1080;
			tempBmp = Bitmap.createScaledBitmap(mLeftBmp, bitmapWidth, bitmapHeight, false);
		} else {
			bitmapWidth = mLeftBmp.getWidth();
			bitmapHeight = mLeftBmp.getHeight();
			
			float w = 960/(float)bitmapWidth;
			float h = 1080/(float)bitmapHeight;
			// The smaller ratio fits the image inside 960x1080 with its aspect kept. A 1080x1920
			// image gets min(0.889, 0.5625) = 0.5625, about 607x1080, and the width is then halved
			// to about 303.
			float tmpVal = Math.min(w,h);
			Matrix matrix = new Matrix();
			matrix.setScale(tmpVal,tmpVal);
			
			Bitmap tmpBmp = Bitmap.createBitmap(mLeftBmp,0,0,bitmapWidth,bitmapHeight,matrix,false);
			tempBmp = Bitmap.createScaledBitmap(tmpBmp, tmpBmp.getWidth()/2, tmpBmp.getHeight(), false);
			tmpBmp.recycle();
		}
		
		if (tempBmp!=null) {
			CamLog.d("SpecialEffectProcessor ", " tempBmp.getWidth() "+tempBmp.getWidth()+" tempBmp.getHeight() "+tempBmp.getHeight());
			dstBmp =  generate3DBmp4Effect(tempBmp);
			tempBmp.recycle();
		}
		
		return dstBmp;
	}
	/**
	 * Centers the source on a transparent canvas of the given size without scaling. A 1280x720
	 * source on 1920x1080 sits at 320,180, and a larger source gets negative padding and is
	 * cropped evenly.
	 */
	public static  Bitmap generate2DBmp4Effect(Bitmap srcBitmap,int dstWidth, int dstHeight)
	{
		if (srcBitmap == null)
		{
			return null;
		}
		
		int srcWidth = srcBitmap.getWidth();
		int srcHeight = srcBitmap.getHeight();

		Bitmap  newb=null;
		// 创建一个bitmap
		newb = Bitmap.createBitmap(dstWidth, dstHeight,Bitmap.Config.ARGB_8888); 
		Canvas cv =new Canvas(newb);
		int paddingLeft=(dstWidth-srcWidth)/2;
		int paddingTop=(dstHeight-srcHeight)/2;
		cv.drawBitmap(srcBitmap, paddingLeft,paddingTop,null );
		// 保存
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return newb;
	}
	public static  Bitmap generate2DPortBmp4Effect(Bitmap srcBitmap)
	{
		if (srcBitmap == null)
		{
			return null;
		}
		
		int dstWidth = 608;
		int dstHeight = 1080;
		int srcWidth = srcBitmap.getWidth();
		int srcHeight = srcBitmap.getHeight();
		
		float sh = dstHeight/(float)srcHeight;
		float sw = dstWidth/(float)srcWidth;
		// Fits the source inside 608x1080 with its aspect kept, then centers it with transparent
		// bars on the short side; a 1080x1080 source becomes about 608x608 with bars above and
		// below.
		float tmpVal = Math.min(sh,sw);
		Matrix matrix = new Matrix();
		matrix.setScale(tmpVal,tmpVal);
		
		Bitmap tmpBmp = Bitmap.createBitmap(srcBitmap,0,0,srcWidth,srcHeight,matrix,false);
		Bitmap dstBmp = Bitmap.createBitmap(dstWidth,dstHeight,Bitmap.Config.ARGB_8888);
		Canvas cv =new Canvas(dstBmp);
		int paddingLeft=(dstWidth-tmpBmp.getWidth())/2;
		int paddingTop=(dstHeight-tmpBmp.getHeight())/2;
		cv.drawBitmap(tmpBmp,paddingLeft,paddingTop,null);
		// Bitmap.createBitmap may return the source itself when no transform is needed, so only a
		// new bitmap is recycled.
		if (tmpBmp != srcBitmap)
			tmpBmp.recycle();
		cv.save(Canvas.ALL_SAVE_FLAG);
		cv.restore();
		return dstBmp;
	}
	
	public boolean needDownSize(Bitmap bitmap){
		if(bitmap == null)
			return false;
		// Either side reaching its limit counts, since both tests use >=; a null bitmap never
		// needs downsizing.
		if(bitmap.getWidth()>=EditorConstants.MAX_PHOTO_WIDTH || bitmap.getHeight()>=EditorConstants.mMaxPhotoSize)
			return true;
		return false;
	}
	public boolean needRotate(String path){
		
		if(path ==null)
			  return false;
		int angle  = BitmapUtil.getOrientation(path);
		if(angle!=0)
		    return true;
		return false;
	}
	/**
	 * Builds one matrix and applies it in a single copy without filtering; a null bitmap or null
	 * path returns null, even when only scaling would apply.
	 */
	public Bitmap createNewBmp(Bitmap bitmap,int width,int height,String path){
		Bitmap mBitmap=null;
		if(bitmap == null || path==null)
			return mBitmap; 
		Matrix matrix = new Matrix();
		if (needDownSize(bitmap)) {

            float d=0;
            float d1=(float)width/(float)bitmap.getWidth();
            float d2=(float)height/(float)bitmap.getHeight();
            // The smaller ratio keeps the aspect and fits both bounds: a 4000x3000 bitmap with
            // 2000x2000 gives min(0.5, 0.667) = 0.5, so 2000x1500.
            d=Math.min(d1,d2);
			matrix.setScale(d,d);
		}
		if (needRotate(path)) {
			int  angle2 =BitmapUtil.getOrientation(path);
			// postRotate applies the turn after the scale, so a 90 degree file turns that
			// 2000x1500 into 1500x2000.
			matrix.postRotate(angle2);
		}
		mBitmap=Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

		return mBitmap;
	}
}
