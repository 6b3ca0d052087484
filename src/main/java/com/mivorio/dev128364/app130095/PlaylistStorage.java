/*
 * Turns one Playlist and its tracks into a JSON object holding a timestamp and the playlist,
 * writes it to a private app file, and parses such a file back into a new Playlist. load and save
 * each move stage from PENDING to RUNNING, and their finally blocks always end it at DONE, so
 * isPending and isRunning can be polled from another thread. Both return early when cancelReason
 * reads CANCELLED, leaving timestamp and playlist as they were. writePlaylist and readPlaylist use
 * the same key names, so a field added to one must be added to the other.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Saves a playlist to an app file as JSON, stamped with the time of saving, and loads it back.
 * The playlist managers read timestamp to decide whether a saved list is still fresh, and may set
 * cancelReason from another thread to stop a load or save that has not finished.
 */
public final class PlaylistStorage {
	private enum Stage {
		PENDING, RUNNING, DONE
	}

	/** When the loaded file was saved, or when this storage last saved (ms since 1970). */
	public volatile long timestamp;
	/**
	 * The load loop stops reading as soon as this is anything other than NONE, but load and save
	 * return without effect only when it is CANCELLED.
	 */
	public volatile CancelReason cancelReason = CancelReason.NONE;
	private Playlist playlist;
	/**
	 * Set only by load when the file has no playlist object and never reset, so a reused instance
	 * keeps reporting it.
	 */
	private boolean error;
	private volatile Stage stage = Stage.PENDING;

	public PlaylistStorage() {
	}

	public PlaylistStorage(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Reads the file. A missing file throws FileNotFoundException, an unreadable one IOException; a
	 * file that holds no playlist sets hasError().
	 */
	public void load(Context context, String fileName) throws IOException {
		stage = Stage.RUNNING;
		try {
			InputStream in = context.openFileInput(fileName);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				// Reading ends at end of file or once cancelReason leaves NONE, which is checked
				// before every read of up to 8192 bytes.
				for (int n; cancelReason == CancelReason.NONE && (n = in.read(buffer)) != -1;) {
					text.write(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			// A cancelled load returns before parsing, so timestamp, playlist and error keep their
			// earlier values, and stage still becomes DONE through finally.
			if (isCancelled()) {
				return;
			}
			JSONObject json = new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8));
			// A missing or non-numeric timestamp throws JSONException, which is rethrown as
			// IOException. timestamp is set before the playlist is checked, so it changes even
			// when error is then set.
			timestamp = json.getLong("timestamp");
			JSONObject list = json.optJSONObject("playlist");
			if (list == null) {
				error = true;
			} else {
				playlist = readPlaylist(list);
			}
		} catch (JSONException e) {
			throw new IOException("Not a saved playlist: " + fileName, e);
		} catch (IllegalArgumentException e) {
			// IllegalArgumentException comes from Enum.valueOf in readPlaylist when a saved mode
			// name matches no constant, and it is reported the same way as malformed JSON.
			throw new IOException("Not a saved playlist: " + fileName, e);
		} finally {
			stage = Stage.DONE;
		}
	}

	/** Writes the playlist given to the constructor, stamped with the current time. */
	public void save(Context context, String fileName) throws IOException {
		stage = Stage.RUNNING;
		try {
			if (playlist == null) {
				throw new IOException("No playlist to save");
			}
			// The same value goes into the file and into timestamp, so a later load of this file
			// reads back exactly the timestamp this save set.
			long now = System.currentTimeMillis();
			byte[] data = new JSONObject().put("timestamp", now).put("playlist", writePlaylist(playlist)).toString()
					.getBytes(StandardCharsets.UTF_8);
			// Cancellation is checked after the JSON is built but before the file is opened, so a
			// cancelled save leaves any existing file untouched.
			if (isCancelled()) {
				return;
			}
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			// Set only after the write and close succeed; a failed write throws first and leaves
			// timestamp unchanged.
			timestamp = now;
		} catch (JSONException e) {
			throw new IOException("Unable to write " + fileName, e);
		} finally {
			stage = Stage.DONE;
		}
	}

	/** The loaded playlist (or the one given to the constructor). */
	public Playlist getPlaylist(Context context) {
		return playlist;
	}

	public boolean isCancelled() {
		return cancelReason == CancelReason.CANCELLED;
	}

	public boolean hasError() {
		return error;
	}

	/** Neither loading nor saving has started. */
	public boolean isPending() {
		return stage == Stage.PENDING;
	}

	/** Loading or saving. */
	public boolean isRunning() {
		return stage == Stage.RUNNING;
	}

	private static JSONObject writePlaylist(Playlist playlist) throws JSONException {
		JSONArray tracks = new JSONArray();
		// JSONObject.put with a null value stores no key, which is why readPlaylist reads
		// description with optString; any other track field left null makes getString throw on
		// load.
		for (AudioItem item : playlist.tracks) {
			tracks.put(new JSONObject()
					.put("uri", item.getUri())
					.put("title", item.getTitle())
					.put("description", item.getDescription())
					.put("type", item.getTrackType().getToken())
					.put("artist", item.getArtist())
					.put("album", item.getAlbum())
					.put("date", item.getDate())
					.put("duration", item.getDurationSeconds()));
		}
		// The modes are stored by name() so readPlaylist can restore them with valueOf; renaming a
		// constant makes older files fail to load with IOException.
		return new JSONObject()
				.put("id", playlist.id)
				.put("title", playlist.title)
				.put("description", playlist.description)
				.put("imageUrl", playlist.imageUrl)
				.put("link", playlist.link)
				.put("category", playlist.category)
				.put("author", playlist.author)
				.put("owner", playlist.ownerClass)
				.put("expandMode", playlist.expandMode.name())
				.put("shuffleMode", playlist.shuffleMode.name())
				.put("repeatMode", playlist.repeatMode.name())
				.put("currentIndex", playlist.currentIndex)
				.put("tracks", tracks);
	}

	private static Playlist readPlaylist(JSONObject json) throws JSONException {
		JSONArray array = json.getJSONArray("tracks");
		List<AudioItem> tracks = new ArrayList<AudioItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.getJSONObject(i);
			tracks.add(new AudioItem(item.getString("uri"), item.getString("title"), item.optString("description", null),
					AudioSource.fromToken(item.getString("type")), item.getString("artist"), item.getString("album"),
					item.getString("date"), item.getInt("duration")));
		}
		// Tracks go to the constructor and the other fields are assigned afterwards; each
		// getString or getInt throws JSONException when its key is missing.
		Playlist playlist = new Playlist(json.getString("id"), json.getString("title"), tracks);
		playlist.description = json.getString("description");
		playlist.imageUrl = json.getString("imageUrl");
		playlist.link = json.getString("link");
		playlist.category = json.getString("category");
		playlist.author = json.getString("author");
		playlist.ownerClass = json.getString("owner");
		playlist.expandMode = ExpandMode.valueOf(json.getString("expandMode"));
		playlist.shuffleMode = ShuffleMode.valueOf(json.getString("shuffleMode"));
		playlist.repeatMode = RepeatMode.valueOf(json.getString("repeatMode"));
		playlist.currentIndex = json.getInt("currentIndex");
		return playlist;
	}
}
