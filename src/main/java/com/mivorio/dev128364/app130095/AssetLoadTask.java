/*
 * A TrackInfoTask that opens a MediaMetadataRetriever on a slice of an asset file. The tags are
 * read through FileTask.readTags, and the result goes to the listener.
 */
package com.mivorio.dev128364.app130095;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/**
 * Reads the artist, album and year tags of a bundled audio file; the listener gets null when
 * they cannot be read. The descriptor is closed afterwards.
 */
public final class AssetLoadTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
	private final TrackInfoListener listener;

	public AssetLoadTask(TrackInfoListener listener) {
		this.listener = listener;
	}

	@Override
	protected TrackInfo doInBackground(AssetFileDescriptor... descriptors) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			// Only the first descriptor is used, and its offset and length confine reading to the
			// asset's bytes.
			retriever.setDataSource(descriptors[0].getFileDescriptor(), descriptors[0].getStartOffset(),
					descriptors[0].getLength());
			return FileTask.readTags(retriever);
		} catch (RuntimeException e) {
			return null;
		} finally {
			// Runs on success and on failure alike, so both the retriever and the descriptor are
			// always freed.
			FileTask.release(retriever);
			try {
				descriptors[0].close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onPostExecute(TrackInfo info) {
		listener.onTrackInfoLoaded(info);
	}
}
