/*
 * Serializable comparison that orders two CacheObject entries.
 */
package com.valrador.camera3d.manager.imagecache;

import java.io.Serializable;

public interface CacheFullRemoveType<V> extends Serializable{
	public int compare(CacheObject<V> o1, CacheObject<V> o2);
}
