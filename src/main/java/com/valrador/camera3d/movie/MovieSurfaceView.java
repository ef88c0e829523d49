/*
 * GLSurfaceView for the movie preview that owns a MovieRender and routes work to it through the
 * renderer's own queue instead of queueEvent. Image list and cover setup, flush and teardown are
 * all queued Runnables that run on the GL thread, one per frame. Cover drawables come from a typed
 * array resource; setCoverList reloads them and they are recycled when the surface is destroyed.
 */
package com.valrador.camera3d.movie;

import android.content.Context;
import android.content.res.TypedArray;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.valrador.camera3d.application.Cam3dApp;
import com.valrador.camera3d.domain.ImageItem;
import com.valrador.vrcamera.R;

import java.util.ArrayList;

public class MovieSurfaceView extends GLSurfaceView {
	private TypedArray mCoverDrawables;// 用来保存封面图片数组；
	private MovieRender mRenderer;
	private Context mContext;
	/**
	 * Written on the caller's thread and read on the GL thread.
	 */
	private volatile boolean mDestroyPending;

	public MovieSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// Must be called before setRenderer to get an OpenGL ES 2.0 context.
		setEGLContextClientVersion(2);
		mRenderer = new MovieRender(this, mContext);
		setRenderer(mRenderer);
	}

	public void setCurrentBitmap(final ArrayList<ImageItem> imageList) {
		setCoverList(0);
		// The runnable reads mCoverDrawables when it runs, not when it is queued.
		mRenderer.queue(new Runnable() {

			@Override
			public void run() {
				mRenderer.setImageList(imageList);
				mRenderer.initCover(true);
				mRenderer.initCoverImage(mCoverDrawables);

			}
		});

	}

	public void flush() {
		queue(new Runnable() {

			@Override
			public void run() {
				// Clears everything queued behind this runnable, then still carries out a destroy
				// requested by clear.
				mRenderer.flush();
				runPendingDestroy();
			}
		});
	}

	public void clear() {
		// The flag is set at once, so destroy still happens if flush drops this runnable.
		// runPendingDestroy resets the flag, so the renderer is destroyed once per request.
		mDestroyPending = true;
		queue(new Runnable() {

			@Override
			public void run() {
				runPendingDestroy();
			}
		});
	}

	private void runPendingDestroy() {
		if (mDestroyPending) {
			mDestroyPending = false;
			mRenderer.destory();
		}
	}

	public void queue(Runnable r) {
		mRenderer.queue(r);
	}

	public void setCoverList(int type) {
		switch (type) {
		case 0:
			// The previous TypedArray is recycled before loading again. Types other than 0 leave
			// the array unchanged.
			if (mCoverDrawables == null) {
				mCoverDrawables = Cam3dApp.getInstance().getResources()
						.obtainTypedArray(R.array.movie_template_1);
			} else {
				mCoverDrawables.recycle();
				mCoverDrawables = Cam3dApp.getInstance().getResources()
						.obtainTypedArray(R.array.movie_template_1);
			}
			break;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		super.surfaceDestroyed(holder);
		if (mCoverDrawables != null) {
			mCoverDrawables.recycle();
			mCoverDrawables = null;
		}
	}
}
