package com.valrador.camera3d.manager.imagecache;

import java.io.Serializable;

/**
 * One cache entry: the data with when it entered, when it was last used and how often it was used.
 */
public class CacheObject<V> implements Serializable {
	private static final long serialVersionUID = 1L;
	private V data;
	private long enterTime;
	private long lastUsedTime;
	private int usedCount;

	public CacheObject(V data) {
		this.data = data;
		this.enterTime = System.currentTimeMillis();
		this.lastUsedTime = enterTime;
	}

	CacheObject(V data, long enterTime, int usedCount) {
		this.data = data;
		this.enterTime = enterTime;
		this.lastUsedTime = enterTime;
		this.usedCount = usedCount;
	}

	public V getData() {
		return data;
	}

	public long getEnterTime() {
		return enterTime;
	}

	public long getLastUsedTime() {
		return lastUsedTime;
	}

	public int getUsedCount() {
		return usedCount;
	}

	/** Counts one use now. */
	void used() {
		usedCount++;
		lastUsedTime = System.currentTimeMillis();
	}
}
