/*
 * Intent service that takes an audio item from its intent, copies the sound into shared storage,
 * registers it, sets it as the default sound and broadcasts the outcome. onHandleIntent runs on
 * the service's worker thread: store chooses the media store path by API level, open picks the
 * source by item kind, and copy moves the bytes and closes the output. Every IOException or
 * SecurityException becomes one ERROR broadcast with a generic message, so receivers never see the
 * underlying cause.
 */
package com.mivorio.dev128364.app130095;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Locale;

/**
 * Makes an audio item the phone's ringtone, notification sound or alarm sound: copies the sound
 * (a bundled asset from assets/AUDIO_FOLDER/, a local file or a remote file) to the shared
 * Ringtones, Notifications or Alarms folder, adds it to the media store marked as such, and sets
 * it as the default for RINGTONE_TYPE (RingtoneManager.TYPE_RINGTONE 1, TYPE_NOTIFICATION 2,
 * TYPE_ALARM 4). Broadcasts SetRingtoneService.RINGTONE_SET with the type, or ERROR with
 * extra.ERROR_MESSAGE. Live streams are refused.
 */
public class SetRingtoneService extends IntentService {
	public static final String AUDIO_ITEM = "com.mivorio.dev128364.app130095.SetRingtoneService.AUDIO_ITEM";
	public static final String AUDIO_FOLDER = "com.mivorio.dev128364.app130095.SetRingtoneService.AUDIO_FOLDER";
	public static final String RINGTONE_TYPE = "com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_TYPE";
	public static final String RINGTONE_SET = "com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET";
	public static final String ERROR = "com.mivorio.dev128364.app130095.SetRingtoneService.ERROR";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(AUDIO_ITEM);
		String folder = intent.getStringExtra(AUDIO_FOLDER);
		// A missing type extra defaults to ringtone.
		int type = intent.getIntExtra(RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
		Intent result;

		try {
			// This message reaches only the log through error, since receivers get the generic
			// string.
			if (item == null || item.isLiveStream()) {
				throw new IOException("Not a sound file: " + item);
			}
			Uri sound = store(item, folder, type);
			RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
			result = new Intent(RINGTONE_SET);
			result.putExtra(RINGTONE_TYPE, type);
			result.putExtra(AUDIO_ITEM, item);
		} catch (IOException e) {
			result = error(e);
		} catch (SecurityException e) {
			// setting a default sound needs the user's permission to modify system settings
			result = error(e);
		}
		result.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(result);
	}

	private Intent error(Exception e) {
		e.printStackTrace();
		Intent intent = new Intent(ERROR);
		intent.putExtra(EXTRA_ERROR_MESSAGE, getString(R.string.error_unable_to_set_sound));
		return intent;
	}

	/** Copies the sound into the shared folder for its type and returns its media store URI. */
	private Uri store(AudioItem item, String folder, int type) throws IOException {
		String uri = item.getUri();
		// The display name is the last path segment with any query removed. For example,
		// "tones/bell.mp3?x=1" gives "bell.mp3", extension "mp3", and the MIME type the platform
		// map has for it.
		String name = uri.substring(uri.lastIndexOf('/') + 1);
		int query = name.indexOf('?');
		name = query >= 0 ? name.substring(0, query) : name;
		String extension = MimeTypeMap.getFileExtensionFromUrl(name).toLowerCase(Locale.US);
		String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		// Notification and alarm types get their own folders; ringtone and any unrecognised type
		// use the Ringtones folder.
		String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
				: type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;

		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.TITLE, item.toString());
		values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
		values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType != null ? mimeType : "audio/*");
		// Exactly one of the three flags is true for types 1, 2 and 4, and other types mark none.
		values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
		values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
		values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
		values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);

		ContentResolver resolver = getContentResolver();
		// The source is opened before any file or media row is created, so a failed open leaves
		// storage unchanged; finally closes it on every later path.
		InputStream in = open(item, folder);
		try {
			// From Android 10 the media store creates the file under RELATIVE_PATH and the bytes
			// are written through its URI. Earlier versions write the file directly, then register
			// its path in DATA using the content URI that matches that path.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
				Uri sound = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
				if (sound == null) {
					throw new IOException("The media store refused " + name);
				}
				copy(in, resolver.openOutputStream(sound));
				return sound;
			}
			File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
			file.getParentFile().mkdirs();
			copy(in, new FileOutputStream(file));
			values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
			Uri sound = resolver.insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			if (sound == null) {
				throw new IOException("The media store refused " + file);
			}
			return sound;
		} finally {
			in.close();
		}
	}

	private InputStream open(AudioItem item, String folder) throws IOException {
		if (item.isAsset()) {
			// Assets are looked up under folder when it is non-empty, otherwise at the item URI
			// itself. For example, folder "sounds" and URI "a.mp3" open "sounds/a.mp3".
			return getAssets().open(folder != null && folder.length() > 0 ? folder + "/" + item.getUri() : item.getUri());
		} else if (item.isLocalFile()) {
			return new FileInputStream(item.getUri());
		}
		// Remote files are requested with timeouts of 30000 and 60000 ms, and any status other
		// than 200 becomes an IOException.
		HttpURLConnection connection = HttpDownloader.openConnection(item.getUri(), "audio/*", null, 30000, 60000);
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + item.getUri());
		}
		return connection.getInputStream();
	}

	/**
	 * Always closes out, even after a failed read or write, but leaves in open for the caller to
	 * close.
	 */
	private static void copy(InputStream in, OutputStream out) throws IOException {
		if (out == null) {
			throw new IOException("No stream to write to");
		}
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
	}
}
