/*
 * An immutable cache entry that can travel in a Parcel. The parcel constructor reads the fields in
 * the same order writeToParcel writes them, so the two must change together.
 */
package com.mivorio.dev128364.app130095;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache: position is the saved playback position (ms), state the entry's
 * state, cached whether its file is downloaded, filePath the path of that file. Built by
 * CacheItemBuilder; entries are replaced, never changed.
 */
public final class CacheItem implements Parcelable {
	/**
	 * One shared instance; its fields are final, so callers cannot alter it.
	 */
	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	final int position;
	final CacheState state;
	final boolean cached;
	final String filePath;

	CacheItem(CacheItemBuilder builder, byte unused) {
		position = builder.position;
		// Null builder values become NONE and "", so built items hold no null there.
		state = builder.state == null ? CacheState.NONE : builder.state;
		cached = builder.cached;
		filePath = builder.filePath == null ? "" : builder.filePath;
	}

	CacheItem(Parcel in, byte unused) {
		position = in.readInt();
		// An unknown state name makes valueOf throw IllegalArgumentException.
		state = CacheState.valueOf(in.readString());
		cached = in.readInt() != 0;
		filePath = in.readString();
	}

	/** An entry with no position, state NONE, not downloaded. */
	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheState getState() {
		return state;
	}

	public boolean isCached() {
		return cached;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(position);
		out.writeString(state.name());
		out.writeInt(cached ? 1 : 0);
		out.writeString(filePath);
	}

	public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();
}
