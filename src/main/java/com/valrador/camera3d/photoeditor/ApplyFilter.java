/*
 * Runs a GPUImage filter over a bitmap on a background thread and keeps the result for later
 * reading. Each constructor builds a RenderThread, which sets up the GPUImage, image and filter,
 * and starts it at once. The four-argument form also tunes the filter by a level through
 * FilterAdjuster. When run finishes, the thread stores the filtered bitmap in the outer mOutBm and
 * posts MSG_APPLY_FILTER_DONE through EditorMsgManager.
 */
package com.valrador.camera3d.photoeditor;

import android.app.Activity;
import android.graphics.Bitmap;

import com.valrador.camera3d.filter.GPUImageFilterTools;
import com.valrador.camera3d.filter.GPUImageFilterTools.FilterAdjuster;
import com.valrador.camera3d.filter.GPUImageFilterTools.FilterType;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class ApplyFilter {
	private RenderThread mRenderThread; 
	private Bitmap mOutBm;
	public ApplyFilter(Activity activity, Bitmap sourceBm, FilterType type) {
		
		mRenderThread = new RenderThread(activity, sourceBm, type);
		mRenderThread.start();
	}
	
	public ApplyFilter(Activity activity, Bitmap sourceBm, FilterType type, int level){
		
		mRenderThread = new RenderThread(activity, sourceBm, type, level);
		mRenderThread.start();
	}
	
	/**
	 * Returns null until the render thread has stored its result, so read it only after the done
	 * message arrives.
	 */
	public Bitmap getOutBM(){
		return mOutBm;
	}

	private class RenderThread extends Thread {

		private GPUImage mGPUImage;
		private GPUImageFilter mFilter;
		private FilterAdjuster mFilterAdjuster;

		RenderThread(Activity activity, Bitmap sourceBm, FilterType type) {
			mGPUImage = new GPUImage(activity);
			mGPUImage.setImage(sourceBm);
			mFilter = GPUImageFilterTools.createFilterForType(activity,
					type);
			mGPUImage.setFilter(mFilter);
		}
		
		RenderThread(Activity activity, Bitmap sourceBm, FilterType type, int level) {
			mGPUImage = new GPUImage(activity);
			mGPUImage.setImage(sourceBm);
			mFilter = GPUImageFilterTools.createFilterForType(activity,
					type);
			mGPUImage.setFilter(mFilter);
			mFilterAdjuster = new FilterAdjuster(mFilter);
			mFilterAdjuster.adjust(level);
		}

		@Override
		public void run() {
			mOutBm = mGPUImage.getBitmapWithFilterApplied();
			EditorMsgManager.sendMsgWithArg1(EditorMsgManager.MSG_APPLY_FILTER_DONE, 0);
		}
	}
}
