/*
 * The CacheStore behind the episode list and the downloader. Every setter works through edit and
 * put, so a change replaces a whole immutable CacheItem, and the listener hears about it only when
 * the state differs. fromJson and the Parcel CREATOR fill items directly, so building a map sends
 * no notices.
 */
package com.mivorio.dev128364.app130095;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The audio cache as a map from audio URI to CacheItem. Downloads go to the app's directory on
 * the external storage, one file per URI, named from the URI's MD5 hash and its extension. State
 * changes are told to the listener. It travels in intents to AudioCacheSaver and back from
 * AudioCacheLoader, which store it as JSON.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
	/** Stands for "no map loaded". */
	static final AudioCacheMap EMPTY = new AudioCacheMap();

	/**
	 * Keyed by audio URI. A missing key reads as CacheItem.empty(), so the getters never return a
	 * null item.
	 */
	private final HashMap<String, CacheItem> items = new HashMap<String, CacheItem>();
	/**
	 * At most one listener. A map rebuilt from JSON or a Parcel starts with none.
	 */
	private CacheListener listener;

	public AudioCacheMap() {
	}

	/** The directory of downloaded audio files. */
	static String getCacheRoot() {
		return new File(Environment.getExternalStorageDirectory(),
				"Android/data/com.mivorio.dev128364.app130095/cache/audio").getAbsolutePath();
	}

	/** The file a download of url is saved to. */
	static String filePathFor(String url) {
		String name = url;
		int slash = name.lastIndexOf('/');
		int query = name.indexOf('?', slash + 1);
		String last = name.substring(slash + 1, query >= 0 ? query : name.length());
		int dot = last.lastIndexOf('.');
		// The extension is kept only when the dot has at most four characters after it. So .mp3
		// and .jpeg are kept, while .abcdef gives no extension.
		String extension = dot >= 0 && last.length() - dot <= 5 ? last.substring(dot) : "";

		try {
			StringBuilder hex = new StringBuilder();
			// Hashing the whole URL maps the same URL to the same file every time. It also gives
			// different files to different URLs that share a last segment.
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			name = hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5. This wraps the checked exception in
			// an unchecked one.
			throw new IllegalStateException(e);
		}
		return new File(getCacheRoot(), name + extension).getAbsolutePath();
	}

	private CacheItemBuilder edit(String key) {
		CacheItem item = items.get(key);
		// The builder starts from the current item, so a setter changes only its own field. An
		// unknown key starts from the builder's defaults.
		return item != null ? new CacheItemBuilder(item) : new CacheItemBuilder();
	}

	private void put(String key, CacheItemBuilder builder) {
		CacheState before = getStatus(key);
		CacheItem item = builder.build();
		items.put(key, item);
		// Example: setProgress on a downloading item keeps its state and sends no notice.
		// setStatus to a different state sends exactly one.
		if (listener != null && before != item.getState()) {
			listener.onStatusChanged(key, item.getState());
		}
	}

	@Override
	public CacheItem getItem(String key) {
		CacheItem item = items.get(key);
		return item != null ? item : CacheItem.empty();
	}

	@Override
	public String getCacheDirectory() {
		return getCacheRoot();
	}

	@Override
	public void setListener(CacheListener listener) {
		this.listener = listener;
	}

	@Override
	public void setProgress(String key, int progress) {
		CacheItemBuilder builder = edit(key);
		builder.position = progress;
		put(key, builder);
	}

	@Override
	public void setProgressStatus(String key, int progress, CacheState status) {
		CacheItemBuilder builder = edit(key);
		builder.position = progress;
		builder.state = status;
		put(key, builder);
	}

	@Override
	public void setStatus(String key, CacheState status) {
		CacheItemBuilder builder = edit(key);
		builder.state = status;
		put(key, builder);
	}

	@Override
	public void setFilePath(String key, String filePath) {
		CacheItemBuilder builder = edit(key);
		builder.filePath = filePath;
		put(key, builder);
	}

	@Override
	public void setCached(String key, boolean isCached) {
		CacheItemBuilder builder = edit(key);
		builder.cached = isCached;
		put(key, builder);
	}

	@Override
	public boolean contains(String key) {
		return items.containsKey(key);
	}

	@Override
	public boolean isCached(String key) {
		return getItem(key).isCached();
	}

	@Override
	public int getProgress(String key) {
		return getItem(key).position;
	}

	@Override
	public CacheState getStatus(String key) {
		return getItem(key).getState();
	}

	@Override
	public String getFilePath(String key) {
		return getItem(key).filePath;
	}

	@Override
	public String getTitle(String key) {
		// The file name part of the stored path, that is, the hashed name with its extension.
		return new File(getFilePath(key)).getName();
	}

	@Override
	public String createFilePath(String key) {
		return filePathFor(key);
	}

	/** The map as JSON: each key with its position, state, cached flag and file path. */
	String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			CacheItem item = entry.getValue();
			json.put(entry.getKey(), new JSONObject()
					.put("position", item.position)
					.put("state", item.state.name())
					.put("cached", item.cached)
					.put("path", item.filePath));
		}
		return json.toString();
	}

	/**
	 * Any missing or mistyped field throws JSONException. The loader then reports an error instead
	 * of returning a partial map.
	 */
	static AudioCacheMap fromJson(String text) throws JSONException {
		AudioCacheMap map = new AudioCacheMap();
		JSONObject json = new JSONObject(text);
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			JSONObject entry = json.getJSONObject(key);
			CacheItemBuilder builder = new CacheItemBuilder();
			builder.position = entry.getInt("position");
			builder.state = CacheState.valueOf(entry.getString("state"));
			builder.cached = entry.getBoolean("cached");
			builder.filePath = entry.getString("path");
			map.items.put(key, builder.build());
		}
		return map;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		// The count comes first, then key and item pairs. CREATOR reads the count and then that
		// many pairs, in this same order.
		out.writeInt(items.size());
		for (Map.Entry<String, CacheItem> entry : items.entrySet()) {
			out.writeString(entry.getKey());
			entry.getValue().writeToParcel(out, flags);
		}
	}

	public static final Parcelable.Creator<AudioCacheMap> CREATOR = new Parcelable.Creator<AudioCacheMap>() {
		@Override
		public AudioCacheMap createFromParcel(Parcel in) {
			AudioCacheMap map = new AudioCacheMap();
			for (int i = in.readInt(); i > 0; i--) {
				String key = in.readString();
				// The listener is not written to the parcel, so an unparcelled copy notifies no
				// one.
				map.items.put(key, new CacheItem(in, (byte) 0));
			}
			return map;
		}

		@Override
		public AudioCacheMap[] newArray(int size) {
			return new AudioCacheMap[size];
		}
	};
}
