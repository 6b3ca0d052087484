/*
 * A TrackInfo passed here never holds null tags, because its constructor blanks them.
 */
package com.mivorio.dev128364.app130095;

/**
 * Receives the tags read by AssetLoadTask or FileTask, on the main thread; null when none could be
 * read.
 */
public interface TrackInfoListener {
	void onTrackInfoLoaded(TrackInfo info);
}
