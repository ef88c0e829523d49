/*
 * Bitmap helpers for the movie screen. One decodes drawable resources into pooled mutable bitmaps,
 * one runs a GPUImage filter on a background thread, and one splits a stereo image file into left
 * and right eye bitmaps sized to the display. Filtered output lands in mFilteredBitmap, written by
 * the RenderThread that ApplyFilter starts. The other helpers return their result or store it on
 * the StereoBitmapInfo passed in.
 */
package com.valrador.camera3d.movie;

import static com.valrador.camera3d.filter.GPUImageFilterTools.createFilterForType;
import static com.valrador.camera3d.filter.GPUImageFilterTools.getTypeList;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.opengl.GLES20;

import com.valrador.camera3d.filter.GPUImageFilterTools.FilterAdjuster;
import com.valrador.camera3d.filter.GPUImageFilterTools.FilterType;
import com.valrador.camera3d.manager.bitmapPool.GalleryBitmapPool;
import com.valrador.camera3d.movie.Render.StereoBitmapInfo;
import com.valrador.camera3d.utils.BitmapUtil;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ImageHandler {
	private Bitmap mFilteredBitmap;
	private Context mContext;
	private ArrayList<FilterType> mFiltersTypeList;
	private RenderThread mRenderThread;

	public ImageHandler (Context context) {
		mContext = context;

	}

	private void getFilter() {
		mFiltersTypeList = getTypeList();
	}

	public Bitmap getBitmap(int srcId) {

		Options ops = new Options();

		// The first pass decodes only the size into outWidth and outHeight; the bitmap it returns
		// is null.
		ops.inJustDecodeBounds = true;

		Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(),
				srcId, ops);
		final int sourceBitmapWidth = ops.outWidth;
		final int sourceBitmapHeight = ops.outHeight;

		ops.inSampleSize = 1;

		ops.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// With inSampleSize 1 the pool is asked for a bitmap of the full source size, e.g. 1920 by
		// 1080 for a 1920x1080 resource. If none is free the decoder allocates a new one.
		Bitmap reuseBitmap = GalleryBitmapPool.getInstance().get(
				sourceBitmapWidth / ops.inSampleSize,
				sourceBitmapHeight / ops.inSampleSize);

		if (reuseBitmap != null) {
			ops.inBitmap = reuseBitmap;
		}

		// Reusing a bitmap through inBitmap requires a mutable decode target.
		ops.inMutable = true;

		ops.inJustDecodeBounds = false;
		
		bitmap = BitmapFactory.decodeResource(mContext.getResources(), srcId,
				ops);

		return bitmap;

	}

	public void ApplyFilter(Activity activity, Bitmap bm,
			FilterType filterType) {
		// Each call starts a new thread and replaces mRenderThread. The result reaches
		// mFilteredBitmap only when run finishes, and the caller gets no callback.
		mRenderThread = new RenderThread(activity, bm, filterType);
		mRenderThread.start();
	}

	private class RenderThread extends Thread {

		private GPUImage mGPUImage;
		private GPUImageFilter mFilter;
		private FilterAdjuster mFilterAdjuster;

		RenderThread(Activity activity, Bitmap bm, FilterType filterType) {
			mGPUImage = new GPUImage(activity);
			mGPUImage.setImage(bm);
			mFilter = createFilterForType(activity, filterType);
			mGPUImage.setFilter(mFilter);
		}

		RenderThread(Activity activity, Bitmap bm, FilterType filterType,
				int percent) {
			mGPUImage = new GPUImage(activity);
			mGPUImage.setImage(bm);
			mFilter = createFilterForType(activity, filterType);
			mGPUImage.setFilter(mFilter);
			// This constructor also sets the filter strength from percent through FilterAdjuster.
			mFilterAdjuster = new FilterAdjuster(mFilter);
			mFilterAdjuster.adjust(percent);
		}

		@Override
		public void run() {

			mFilteredBitmap = mGPUImage.getBitmapWithFilterApplied();

		}
	}

	/**
	 * Throws with the operation name and the GL error code when glGetError reports a pending
	 * error.
	 */
	private static void checkGlError(String op) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			String msg = op + ": glError " + error;
			throw new RuntimeException(msg);
		}
	}

	private void decodeBitmapWithOption(StereoBitmapInfo bitmapInfo,
			float displayW, float displayH) {
		int height = (int) ((displayW) / 2);

		int scaleInt = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// scaleInt is 0, so the sample size is 1 and the file is decoded at full resolution; a
		// value n would give 2^n.
		options.inSampleSize = scaleInt == 0 ? 1 : (1 << scaleInt);
		options.inJustDecodeBounds = false;
		Bitmap wholeBitmap = BitmapFactory.decodeFile(
				bitmapInfo.imageItem.mImagePath, options);
		Bitmap leftBitmap = BitmapUtil.getLeftBitmap(wholeBitmap);
		// Each eye is fitted to half the display width and the full display height, e.g. 960x1080
		// for a 1920x1080 display. resizeAndCropCenter recycles each eye bitmap unless it already
		// has that size, and the whole bitmap is recycled afterwards.
		bitmapInfo.lBitmap = resizeAndCropCenter(leftBitmap,
				(int) (displayW) / 2, (int) (displayH), true);

		Bitmap rightBitmap = BitmapUtil.getRightBitmap(wholeBitmap);
		bitmapInfo.rBitmap = resizeAndCropCenter(rightBitmap,
				(int) (displayW) / 2, (int) (displayH), true);
		wholeBitmap.recycle();
	}

	private Bitmap resizeAndCropCenter(Bitmap bitmap, int xsize, int ysize,
			boolean recycle) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// When the sizes already match, the same bitmap is returned and is not recycled, even if
		// recycle is true.
		if (w == xsize && h == ysize)
			return bitmap;
		// The image is scaled to cover the target and then centred. For example, 1000x500 into
		// 960x1080 gives scale 2.16 and is drawn at 2160x1080, shifted left by 600, so the canvas
		// bounds crop the sides.
		float scale = getScaleRatio(w, h, xsize, ysize);
		Bitmap target = Bitmap.createBitmap(xsize, ysize, getConfig(bitmap));
		int width = Math.round(scale * bitmap.getWidth());
		int height = Math.round(scale * bitmap.getHeight());
		Canvas canvas = new Canvas(target);
		canvas.translate((xsize - width) / 2f, (ysize - height) / 2f);
		canvas.scale(scale, scale);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG
				| Paint.DITHER_FLAG);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		if (recycle)
			bitmap.recycle();
		return target;
	}

	private Bitmap.Config getConfig(Bitmap bitmap) {
		Bitmap.Config config = bitmap.getConfig();
		// getConfig can return null for bitmaps with no public config. Falling back to ARGB_8888
		// gives createBitmap a valid config.
		if (config == null) {
			config = Bitmap.Config.ARGB_8888;
		}
		return config;
	}

	private float getScaleRatio(float image_w, float image_h, float screen_w,
			float screen_h) {
		float scaleX = screen_w / image_w;
		float scaleY = screen_h / image_h;
		// The larger ratio fills both dimensions and crops the overflow instead of letterboxing.
		float baseScale = Math.max(scaleX, scaleY);
		return baseScale;
	}
}
