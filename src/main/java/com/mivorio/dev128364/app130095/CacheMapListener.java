/*
 * Forwards each status change reported by the cache store straight to the service, which
 * broadcasts it; it holds no state of its own.
 */
package com.mivorio.dev128364.app130095;

/**
 * Passes state changes of the cache map on as AudioCache.broadcast.STATUS_CHANGE.
 */
final class CacheMapListener implements CacheListener {
	final AudioCacheService service;

	CacheMapListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String key, CacheState status) {
		service.broadcastStatusChange(key, status);
	}
}
