/*
 * Runs on the IntentService worker thread. It turns the parcelled map into JSON, writes it to
 * private app storage and reports through a broadcast.
 */
package com.mivorio.dev128364.app130095;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import org.json.JSONException;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Writes the audio cache map given in extra.AUDIO_CACHE to the app file named by extra.FILENAME,
 * as JSON, and broadcasts AudioCacheSaver.broadcast.SAVED or ERROR with extra.FILENAME.
 */
public class AudioCacheSaver extends IntentService {
	public static final String BROADCAST_SAVED = "com.mivorio.dev128364.app130095.AudioCacheSaver.broadcast.SAVED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev128364.app130095.AudioCacheSaver.broadcast.ERROR";

	public AudioCacheSaver() {
		super("AudioCacheSaver");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// This is a copy rebuilt from the parcel, so saving it never touches the sender's map or
		// its listener.
		AudioCacheMap map = intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
		String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
		String result = BROADCAST_ERROR;

		// A missing map or name writes nothing and reports ERROR.
		if (map != null && fileName != null && fileName.length() > 0) {
			try {
				byte[] data = map.toJson().getBytes(StandardCharsets.UTF_8);
				// MODE_PRIVATE creates the file or replaces its whole content. The file is always
				// rewritten in full.
				OutputStream out = openFileOutput(fileName, Context.MODE_PRIVATE);
				try {
					out.write(data);
				} finally {
					out.close();
				}
				// SAVED is set only after the write and the close both succeed. The finally block
				// closes the stream even when writing throws.
				result = BROADCAST_SAVED;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Intent broadcast = new Intent(result);
		broadcast.addCategory(Intent.CATEGORY_DEFAULT);
		broadcast.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
		sendBroadcast(broadcast);
	}
}
