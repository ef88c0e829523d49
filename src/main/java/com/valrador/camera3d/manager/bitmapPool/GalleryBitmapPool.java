package com.valrador.camera3d.manager.bitmapPool;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Mutable bitmaps kept for reuse as BitmapFactory.Options.inBitmap. get(w, h) hands out (and
 * removes) a pooled bitmap of exactly that size, or null.
 */
public class GalleryBitmapPool {
	private static final int MAX_SIZE = 32;
	private static GalleryBitmapPool sInstance;
	private final ArrayList<Bitmap> mPool = new ArrayList<Bitmap>();

	public static synchronized GalleryBitmapPool getInstance() {
		if (sInstance == null) {
			sInstance = new GalleryBitmapPool();
		}
		return sInstance;
	}

	public synchronized Bitmap get(int width, int height) {
		for (int i = 0; i < mPool.size(); i++) {
			Bitmap b = mPool.get(i);
			if (b.getWidth() == width && b.getHeight() == height) {
				mPool.remove(i);
				return b;
			}
		}
		return null;
	}

	public synchronized boolean put(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled() || !bitmap.isMutable() || mPool.contains(bitmap)) {
			return false;
		}
		if (mPool.size() >= MAX_SIZE) {
			mPool.remove(0);
		}
		return mPool.add(bitmap);
	}

	public synchronized void clear() {
		mPool.clear();
	}
}
