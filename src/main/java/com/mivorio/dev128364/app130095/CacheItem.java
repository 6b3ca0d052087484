package com.mivorio.dev128364.app130095;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One entry of the audio cache: count is the saved playback position (ms), extras the entry's
 * state, enabled whether its file is downloaded, label the path of that file. Built by
 * CacheItemBuilder; entries are replaced, never changed.
 */
public final class CacheItem implements Parcelable {
	private static final CacheItem EMPTY = new CacheItemBuilder().build();

	final int count;
	final CacheState extras;
	final boolean enabled;
	final String label;

	CacheItem(CacheItemBuilder builder, byte unused) {
		count = builder.count;
		extras = builder.extras == null ? CacheState.NONE : builder.extras;
		enabled = builder.enabled;
		label = builder.label == null ? "" : builder.label;
	}

	CacheItem(Parcel in, byte unused) {
		count = in.readInt();
		extras = CacheState.valueOf(in.readString());
		enabled = in.readInt() != 0;
		label = in.readString();
	}

	/** An entry with no position, state NONE, not downloaded. */
	public static CacheItem empty() {
		return EMPTY;
	}

	public CacheState getState() {
		return extras;
	}

	public boolean isCached() {
		return enabled;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(count);
		out.writeString(extras.name());
		out.writeInt(enabled ? 1 : 0);
		out.writeString(label);
	}

	public static final Parcelable.Creator<CacheItem> CREATOR = new CacheItemCreator();
}
