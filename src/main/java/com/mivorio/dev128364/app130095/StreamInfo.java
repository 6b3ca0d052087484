/*
 * Immutable snapshot of a stream's stats: every field is final, and the constructor turns a null
 * title into an empty string, so getSongTitle never returns null. One shared EMPTY instance marks
 * "no stats", and only that exact instance counts, so a StreamInfo built elsewhere from the same
 * zeros is treated as real stats.
 */
package com.mivorio.dev128364.app130095;

/**
 * What a stream server's stats page (SHOUTcast 7.html: current listeners, status, peak, max,
 * unique listeners, bitrate, song title) says about its stream. empty() stands for "no stats".
 */
public final class StreamInfo {
	/**
	 * Built once when the class loads; TrackInfoCallback tests for it with ==.
	 */
	private static final StreamInfo EMPTY = new StreamInfo(0, 0, 0, 0, 0, 0, "");

	private final int currentListeners;
	private final int streamStatus;
	private final int peakListeners;
	private final int maxListeners;
	private final int uniqueListeners;
	private final int bitrate;
	private final String songTitle;

	public StreamInfo(int currentListeners, int streamStatus, int peakListeners, int maxListeners,
			int uniqueListeners, int bitrate, String songTitle) {
		this.currentListeners = currentListeners;
		this.streamStatus = streamStatus;
		this.peakListeners = peakListeners;
		this.maxListeners = maxListeners;
		this.uniqueListeners = uniqueListeners;
		this.bitrate = bitrate;
		this.songTitle = songTitle == null ? "" : songTitle;
	}

	/** The one "no stats" value; compare by reference. */
	public static StreamInfo empty() {
		return EMPTY;
	}

	public int getCurrentListeners() {
		return currentListeners;
	}

	/** 0 when the stream is offline, otherwise online. */
	public int getStreamStatus() {
		return streamStatus;
	}

	public int getPeakListeners() {
		return peakListeners;
	}

	public int getMaxListeners() {
		return maxListeners;
	}

	public int getUniqueListeners() {
		return uniqueListeners;
	}

	/** In kbit/s. */
	public int getBitrate() {
		return bitrate;
	}

	public String getSongTitle() {
		return songTitle;
	}
}
