/*
 * Both checks read Environment.getExternalStorageState() again on each call, so they report the
 * state at that moment; isMounted also accepts read-only storage, while isExternalStorageAvailable
 * accepts only read-write.
 */
package com.mivorio.dev128364.app130095;

import android.os.Environment;

/**
 * State of the shared external storage, where the audio cache and ringtones live.
 */
public final class StorageUtils {
	private StorageUtils() {
	}

	/** Mounted, read-write or read-only: files there can be read. */
	public static boolean isMounted() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/** Mounted read-write: files can be written there. */
	public static boolean isExternalStorageAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
