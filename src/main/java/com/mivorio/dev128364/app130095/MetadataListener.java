/*
 * A single-method callback, so it can be written as an anonymous class.
 */
package com.mivorio.dev128364.app130095;

/**
 * Receives the stream stats read by RemoteInfoTask, on the main thread; StreamInfo.empty() when
 * none could be read.
 */
public interface MetadataListener {
	void onStreamInfoLoaded(StreamInfo info);
}
