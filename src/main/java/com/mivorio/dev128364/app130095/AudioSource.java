/*
 * Names each kind of audio item and converts between the enum and the lowercase word stored for
 * it.
 */
package com.mivorio.dev128364.app130095;

/**
 * The track type of an audio item, as written in the *_track_types arrays and in saved playlists:
 * a live stream, an expandable entry (a remote .pls/.m3u playlist or a podcast feed, replaced by
 * its entries when the playlist is expanded), a remote file, a bundled asset (a file under
 * assets/&lt;playlist folder&gt;/) or a local file.
 */
public enum AudioSource {
	STREAM("stream"),
	PLAYLIST("playlist"),
	FEED("feed"),
	REMOTE("remote"),
	ASSET("asset"),
	LOCAL("local");

	private final String token;

	private AudioSource(String token) {
		this.token = token;
	}

	/** The word used for this type in the track type arrays. */
	public String getToken() {
		return token;
	}

	public boolean isLiveStream() {
		return this == STREAM;
	}

	/** True for entries that stand for a list of tracks fetched when the playlist is expanded. */
	public boolean isExpandable() {
		return this == PLAYLIST || this == FEED;
	}

	/**
	 * Reads a track type word. Case and surrounding blanks are ignored; an unknown word throws
	 * IllegalArgumentException.
	 */
	public static AudioSource fromToken(String token) {
		// Example: " Remote " trims to "Remote" and matches REMOTE; null becomes "" and throws,
		// with null in the message.
		String word = token == null ? "" : token.trim();
		// Scanned in declaration order and the first match wins; the tokens are all distinct.
		for (AudioSource type : values()) {
			if (type.token.equalsIgnoreCase(word)) {
				return type;
			}
		}
		throw new IllegalArgumentException("Unknown track type: " + token);
	}
}
