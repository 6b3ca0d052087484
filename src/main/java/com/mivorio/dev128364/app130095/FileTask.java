/*
 * Opens the source in a MediaMetadataRetriever on a background thread, reads three tags and
 * delivers them to the listener in onPostExecute. The retriever is released in every case, whether
 * reading succeeded or threw.
 */
package com.mivorio.dev128364.app130095;

import android.media.MediaMetadataRetriever;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the artist, album and year tags of an audio file given by path or by http(s) URL; the
 * listener gets null when they cannot be read.
 */
public final class FileTask extends TrackInfoTask<String, TrackInfo> {
	private final TrackInfoListener listener;

	public FileTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(String... uris) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			if (uris[0].startsWith("http://") || uris[0].startsWith("https://")) {
				// The overload that takes a headers map is the one that accepts network URLs; the
				// map is empty, so no extra headers are sent.
				retriever.setDataSource(uris[0], new HashMap<String, String>());
			} else {
				retriever.setDataSource(uris[0]);
			}
			return readTags(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			release(retriever);
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		listener.onTrackInfoLoaded(info);
	}

	static TrackInfo readTags(MediaMetadataRetriever retriever) {
		String year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
		// Falls back to the date tag when the year tag is missing, so year may hold a whole date
		// string.
		if (year == null) {
			year = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
		}
		return new TrackInfo(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST),
				retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM), year);
	}

	static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
