/*
 * An immutable value object for one track. Constructors turn null texts into "", getters expose
 * the fields, and isSameTrack compares tracks by URI, title and type. The Parcelable methods write
 * the fields and read them back in a fixed order.
 */
package com.mivorio.dev128364.app130095;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist: where it is (its URI, read according to its track type), its texts and,
 * for feed entries, its date and duration. It is immutable and travels in intents and bundles.
 */
public final class AudioItem implements Parcelable {
	/**
	 * Has an empty URI and title and the REMOTE type. isSameTrack only matches it to another item
	 * with those same three values.
	 */
	private static final AudioItem EMPTY = new AudioItem("", "", "", AudioSource.REMOTE);

	private final String uri;
	private final String title;
	private final String description;
	private final AudioSource trackType;
	private final String artist;
	private final String album;
	private final String date;
	private final int durationSeconds;

	public AudioItem(String uri, String title, String description, AudioSource trackType) {
		this(uri, title, description, trackType, "", "", "", 0);
	}

	public AudioItem(String uri, String title, String description, AudioSource trackType,
			String artist, String album, String date, int durationSeconds) {
		// Each text except the description is turned from null into "", so those getters never
		// return null. The description is kept as given.
		this.uri = text(uri);
		this.title = text(title);
		this.description = description;
		this.trackType = trackType;
		this.artist = text(artist);
		this.album = text(album);
		this.date = text(date);
		this.durationSeconds = durationSeconds;
	}

	private static String text(String value) {
		return value == null ? "" : value;
	}

	/** An item that matches no real track. */
	public static AudioItem empty() {
		return EMPTY;
	}

	public String getUri() {
		return uri;
	}

	public String getTitle() {
		return title;
	}

	/** Null when the source gives none. */
	public String getDescription() {
		return description;
	}

	public AudioSource getTrackType() {
		return trackType;
	}

	public String getArtist() {
		return artist;
	}

	public String getAlbum() {
		return album;
	}

	/** The year or publication date as given by the source, "" if unknown. */
	public String getDate() {
		return date;
	}

	/** Duration in seconds, 0 if unknown. */
	public int getDurationSeconds() {
		return durationSeconds;
	}

	public boolean isLiveStream() {
		return trackType == AudioSource.STREAM;
	}

	/** True for items fetched over the network: live streams, remote files, expandable entries. */
	public boolean isRemote() {
		// Expandable types are treated like network sources, whatever other traits they have.
		return trackType == AudioSource.STREAM || trackType == AudioSource.REMOTE || trackType.isExpandable();
	}

	public boolean isAsset() {
		return trackType == AudioSource.ASSET;
	}

	public boolean isLocalFile() {
		return trackType == AudioSource.LOCAL;
	}

	/** Same URI, title and track type. */
	public boolean isSameTrack(AudioItem other) {
		// Artist, album, date, duration and description are ignored. A track whose tags were
		// refreshed still matches its older copy.
		return other != null && uri.equals(other.uri) && title.equals(other.title) && trackType == other.trackType;
	}

	/** Like the instance form, and true when both are null. */
	public static boolean isSameTrack(AudioItem a, AudioItem b) {
		// Example: (null, null) gives true. (null, x) and (x, null) give false, the second one
		// through the null check in the instance form.
		return a == b || (a != null && a.isSameTrack(b));
	}

	@Override
	public String toString() {
		// Falls back to the URI when there is no title.
		return title.length() > 0 ? title : uri;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The write order must match the reads in CREATOR. The track type goes by name, and a null
		// description comes back as null.
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(trackType.name());
		out.writeString(artist);
		out.writeString(album);
		out.writeString(date);
		out.writeInt(durationSeconds);
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		@Override
		public AudioItem createFromParcel(Parcel in) {
			// Goes through the main constructor, so the texts are turned from null into "" again
			// after reading.
			return new AudioItem(in.readString(), in.readString(), in.readString(), AudioSource.valueOf(in.readString()),
					in.readString(), in.readString(), in.readString(), in.readInt());
		}

		@Override
		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
