package com.valrador.camera3d.manager.imagecache;

/**
 * When the cache is full, the entry used least often goes first; among equals, the one unused the
 * longest.
 */
public class RemoveTypeUsedCountSmall<V> implements CacheFullRemoveType<V> {
	private static final long serialVersionUID = 1L;

	@Override
	public int compare(CacheObject<V> o1, CacheObject<V> o2) {
		if (o1.getUsedCount() != o2.getUsedCount()) {
			return o1.getUsedCount() < o2.getUsedCount() ? -1 : 1;
		}
		return o1.getLastUsedTime() < o2.getLastUsedTime() ? -1
				: (o1.getLastUsedTime() == o2.getLastUsedTime() ? 0 : 1);
	}
}
