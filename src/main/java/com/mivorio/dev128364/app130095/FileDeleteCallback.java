/*
 * Finishes a deletion run by FileDeleteTask. On success it updates the entry through the service
 * and broadcasts; otherwise it sends an error message.
 */
package com.mivorio.dev128364.app130095;

/**
 * After a cached file is deleted, marks its entry not cached and READY and broadcasts
 * AudioCache.broadcast.DELETED; a file that could not be deleted is reported as an error.
 */
final class FileDeleteCallback {
	final AudioCacheService service;
	final String fromUrl;
	final String path;

	FileDeleteCallback(AudioCacheService service, String fromUrl, String path) {
		this.service = service;
		this.fromUrl = fromUrl;
		this.path = path;
	}

	void onFileDeleted(boolean deleted) {
		if (deleted) {
			service.setCached(fromUrl, false);
			service.setStatus(fromUrl, CacheState.READY);
			service.broadcastDeleted(fromUrl, path);
		} else {
			// The path is formatted into the string resource, so the message names the file that
			// remained.
			service.broadcastErrorMessage(fromUrl, service.getString(R.string.error_unable_to_delete, path));
		}
	}
}
