/*
 * Lists the states one entry can be in, each tied to a string resource for display. Receivers see
 * the state as its name(), so renaming a constant changes what they read.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;

/**
 * State of one cache entry (one audio URI): its download and its playback. It is broadcast by
 * name() in extra.STATUS.
 */
public enum CacheState {
	NONE(R.string.cache_state_none),
	QUEUED(R.string.cache_state_queued),
	DOWNLOADING(R.string.cache_state_downloading),
	DOWNLOADED(R.string.cache_state_downloaded),
	CANCELLED(R.string.cache_state_cancelled),
	ERROR(R.string.cache_state_error),
	READY(R.string.cache_state_ready),
	PLAYING(R.string.cache_state_playing),
	STREAMING(R.string.cache_state_streaming),
	PAUSED(R.string.cache_state_paused),
	STOPPED(R.string.cache_state_stopped);

	/**
	 * A string resource id, resolved against the given context on every call rather than stored as
	 * text.
	 */
	private final int textId;

	private CacheState(int textId) {
		this.textId = textId;
	}

	/** The text shown to the user for this state. */
	public String getDisplayText(Context context) {
		return context.getString(textId);
	}
}
