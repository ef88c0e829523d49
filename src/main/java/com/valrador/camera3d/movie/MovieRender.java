/*
 * GLSurfaceView renderer that forwards surface lifecycle and drawing to a Render and paces frames.
 * Other threads queue Runnables, and each onDrawFrame runs at most one of them, sleeps to hold
 * about 12 frames per second, then draws. Queued work is therefore applied on the GL thread, one
 * item per frame, before that frame is drawn.
 */
package com.valrador.camera3d.movie;

import android.content.Context;
import android.content.res.TypedArray;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.valrador.camera3d.domain.ImageItem;

import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MovieRender implements GLSurfaceView.Renderer {

	private final String TAG = MovieRender.class.getSimpleName();

	/**
	 * Integer division gives 83 ms per frame.
	 */
	private static final int STATIC_RENDER_TIME = 1000 / 12;
	private static int msRenderIntervalTime = STATIC_RENDER_TIME;
	private MovieSurfaceView mView;

	// 待执行的操作队列
	final Vector<Runnable> queue = new Vector<Runnable>();

	private Context mContext;
	private Render mRender;

	private long mPreRenderTime = 0;

	public MovieRender(MovieSurfaceView view, Context context) {
		mView = view;
		mContext = context;
		mRender = new Render(mContext);
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		mRender.onCreate();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		mRender.onChange(width, height, true);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		// 在刷新线程绘制
		runQueue();
		waitOneFrameTimeOut();
		mRender.onDrawFrame();
	}

	/***
	 * 执行queue等待缓存的数据
	 */
	private void runQueue() {
		Runnable runnable = null;
		synchronized (queue) {
			if (!queue.isEmpty()) {
				// Only the head item is taken under the lock. It runs after the lock is released,
				// so it can queue further work without blocking.
				runnable = queue.remove(0);
			}
		}
		if (runnable != null) {
			runnable.run();
		}
	}

	public void queue(Runnable r) {
		// Vector's methods lock on the queue itself, the same monitor runQueue uses.
		queue.add(r);
	}

	public void flush() {
		queue.clear();
	}

	public void remove(Runnable r) {
		queue.remove(r);
	}

	public void setImageList(ArrayList<ImageItem> imageList) {
		mRender.setImageList(imageList);
	}

	void waitOneFrameTimeOut() {
		long cur = SystemClock.uptimeMillis();
		int interTime = (int) (cur - mPreRenderTime);
		// Sleeps for the rest of the frame interval. For example, 30 ms since the last frame gives
		// a 53 ms sleep, while 100 ms gives none.
		if (interTime <= msRenderIntervalTime) {
			try {
				Thread.sleep(msRenderIntervalTime - interTime);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// The time is stamped after sleeping, so the next interval includes queue work and
		// drawing.
		mPreRenderTime = SystemClock.uptimeMillis();
	}

	public void initCover(boolean isAll) {
		mRender.setCoverConfig(isAll);
	}

	public void initCoverImage(TypedArray coverDrawables) {
		mRender.setCoverImage(coverDrawables);
	}

	public void destory() {
		mRender.onDestory();
	}
}
