/*
 * Immutable holder whose constructor replaces each null tag with an empty string, so the getters
 * never return null and callers can test length directly.
 */
package com.mivorio.dev128364.app130095;

/**
 * Tags read from an audio file. Missing tags are "".
 */
public final class TrackInfo {
	private final String artist;
	private final String album;
	private final String year;

	public TrackInfo(String artist, String album, String year) {
		this.artist = artist == null ? "" : artist;
		this.album = album == null ? "" : album;
		this.year = year == null ? "" : year;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	public String getYear() {
		return year;
	}
}
