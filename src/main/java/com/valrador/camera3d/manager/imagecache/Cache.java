/*
 * Defines a key-value cache whose entries are wrapped in CacheObject, with bulk views and a
 * reported hit rate.
 */
package com.valrador.camera3d.manager.imagecache;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public interface Cache<K,V> {
	
	int getSize();
	
	boolean containsKey(K key);

	
	CacheObject<V> get(K key);
	
	
	CacheObject<V> put(K key,CacheObject<V> value);
	
	
	CacheObject<V> put(K key,V value);
	
	
	CacheObject<V> remove(K key);
	
	
	void putAll(Cache<K,V> map);
	
	
	void clear();
	
	
	Set<K> keySet();
	
	
	Collection<CacheObject<V>> values();
	
	
	Set<Map.Entry<K,CacheObject<V>>> entrySet();
	
	
	/**
	 * Hit rate of lookups, as counted by the implementation.
	 */
	double getHitRate();
	
}
