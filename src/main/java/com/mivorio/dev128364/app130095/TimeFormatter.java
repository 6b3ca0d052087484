/*
 * Static helpers: formatTime floors milliseconds to whole seconds and hands them to
 * formatDuration, and the progress methods fill a caller's format string with Formatter's
 * localized sizes.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.text.format.Formatter;

import java.util.Locale;

/**
 * Texts for play times ("m:ss", "h:mm:ss" from an hour on) and download progress.
 */
public final class TimeFormatter {
	private TimeFormatter() {
	}

	/** A position or duration in ms; negative values read as 0:00. */
	public static String formatTime(int millis) {
		return formatDuration(Math.max(millis, 0) / 1000);
	}

	/** A duration in seconds. */
	public static String formatDuration(int seconds) {
		int s = Math.max(seconds, 0);
		if (s >= 3600) {
			// Hours are not wrapped into days: 3725 s gives 1:02:05 and 90000 s gives 25:00:00.
			return String.format(Locale.US, "%d:%02d:%02d", s / 3600, (s / 60) % 60, s % 60);
		}
		// Locale.US keeps the digits ASCII; 65 s gives 1:05 and 59 s gives 0:59.
		return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
	}

	/** format with the two byte counts as sizes ("1.2 MB") for %1$s and %2$s. */
	public static String formatDownloadProgress(Context context, long done, long total, String format) {
		return String.format(format, Formatter.formatFileSize(context, done), Formatter.formatFileSize(context, total));
	}

	/** format with the byte count as a size for %1$s. */
	public static String formatDownloadProgress(Context context, long done, String format) {
		return String.format(format, Formatter.formatFileSize(context, done));
	}

	/** A byte count in KB, to fit a ProgressBar's int range. */
	public static int toProgressValue(long bytes) {
		// Truncates to whole KB, so 5,000,000 bytes gives 4882; the cap keeps the cast from
		// wrapping.
		return (int) Math.min(bytes / 1024, Integer.MAX_VALUE);
	}
}
