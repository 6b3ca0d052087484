/*
 * Callback that receives a cache key with its new state.
 */
package com.mivorio.dev128364.app130095;

/**
 * Told when the state of a cache entry changes.
 */
public interface CacheListener {
	void onStatusChanged(String key, CacheState status);
}
