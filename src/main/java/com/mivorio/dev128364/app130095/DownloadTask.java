/*
 * Belongs to one FileDownloader download and throttles its progress broadcasts.
 * HttpDownloader.download reads the volatile cancelled flag between reads, so setting it from
 * another thread stops the copy.
 */
package com.mivorio.dev128364.app130095;

/**
 * One running download of FileDownloader: the flag that stops it and its progress reports, at
 * most two a second.
 */
final class DownloadTask {
	private static final long PROGRESS_INTERVAL_MILLIS = 500;

	final FileDownloader downloader;
	final String uri;
	volatile boolean cancelled;
	private long lastProgress;

	DownloadTask(FileDownloader downloader, String uri) {
		this.downloader = downloader;
		this.uri = uri;
	}

	/** total is -1 when the server did not say; done == total is always reported. */
	void onProgress(long done, long total) {
		long now = System.currentTimeMillis();
		// lastProgress starts at 0, so the first call always reports. When total is -1, done never
		// equals it, and every report comes from the 500 ms timer.
		if (done == total || now - lastProgress >= PROGRESS_INTERVAL_MILLIS) {
			lastProgress = now;
			downloader.broadcastProgress(uri, done, total);
		}
	}
}
