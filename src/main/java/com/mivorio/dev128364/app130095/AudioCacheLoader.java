/*
 * Runs on the IntentService worker thread, one intent at a time. Receivers learn the outcome only
 * through the broadcast, never through a return value.
 */
package com.mivorio.dev128364.app130095;

import android.app.IntentService;
import android.content.Intent;

import org.json.JSONException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads the audio cache map from the app file named by extra.FILENAME and broadcasts
 * AudioCacheLoader.broadcast.LOADED with extra.FILENAME and the map in extra.AUDIO_CACHE. A file
 * that does not exist yet gives an empty map; an unreadable one gives ERROR.
 */
public class AudioCacheLoader extends IntentService {
	public static final String BROADCAST_LOADED = "com.mivorio.dev128364.app130095.AudioCacheLoader.broadcast.LOADED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev128364.app130095.AudioCacheLoader.broadcast.ERROR";

	public AudioCacheLoader() {
		super("AudioCacheLoader");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		AudioCacheMap map = null;

		// A null or empty name skips reading entirely. The map stays null, and the result is
		// ERROR.
		if (fileName != null && fileName.length() > 0) {
			try {
				InputStream in = openFileInput(fileName);
				try {
					ByteArrayOutputStream text = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					// Reads the whole file into memory in 8 KB chunks, because the JSON parser
					// needs the complete text.
					for (int n; (n = in.read(buffer)) != -1;) {
						text.write(buffer, 0, n);
					}
					map = AudioCacheMap.fromJson(new String(text.toByteArray(), StandardCharsets.UTF_8));
				} finally {
					in.close();
				}
			} catch (FileNotFoundException e) {
				// A file that does not exist yet means nothing has been cached. The empty map
				// counts as loaded.
				map = new AudioCacheMap();
			} catch (IOException e) {
				// I/O and JSON failures leave map null, which turns the broadcast into ERROR.
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Intent broadcast = new Intent(map != null ? BROADCAST_LOADED : BROADCAST_ERROR);
		// A receiver's filter must list CATEGORY_DEFAULT, or this broadcast does not match it.
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		// The name is echoed on both outcomes, even when it is null.
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
		if (map != null) {
			broadcast.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, map);
		}
		sendBroadcast(broadcast);
	}
}
