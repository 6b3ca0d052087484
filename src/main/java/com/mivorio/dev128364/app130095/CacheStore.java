/*
 * Defines per-key storage keyed by audio URI, which the cache service and the episode list read
 * and write. Each setter changes one aspect of an entry, and a listener, once set, is told of
 * status changes.
 */
package com.mivorio.dev128364.app130095;

/**
 * The audio cache: one entry per audio URI (the key) with its saved playback position, its state,
 * whether its file is downloaded, and the path of that file.
 */
public interface CacheStore {
	CacheItem getItem(String key);

	/** The directory that holds the downloaded files. */
	String getCacheDirectory();

	void setListener(CacheListener listener);

	/** Saves the playback position (ms) to resume from. */
	void setProgress(String key, int progress);

	/**
	 * Sets position and state of one entry in a single call, in place of setProgress followed by
	 * setStatus.
	 */
	void setProgressStatus(String key, int progress, CacheState status);

	void setStatus(String key, CacheState status);

	void setFilePath(String key, String filePath);

	void setCached(String key, boolean isCached);

	boolean contains(String key);

	boolean isCached(String key);

	int getProgress(String key);

	CacheState getStatus(String key);

	String getFilePath(String key);

	/** The name of the entry's file, "" if it has none. */
	String getTitle(String key);

	/** The path a download of this key is saved to. */
	String createFilePath(String key);
}
