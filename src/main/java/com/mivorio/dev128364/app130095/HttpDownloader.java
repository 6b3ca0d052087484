/*
 * Opens HTTP connections, checks the answer's media type and streams a body to disk. Callers open
 * a connection, may reject it by content type, then pass it with a DownloadTask to download.
 * download checks the response code, copies 8192-byte chunks while the task is not cancelled,
 * checks the length and renames the part file into place. It always disconnects the connection.
 */
package com.mivorio.dev128364.app130095;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;
import java.util.Locale;

/**
 * HTTP GETs of files and pages. A download is written next to its target as "name.part" and only
 * renamed to the target once complete, so a failed or cancelled download leaves no target file.
 */
final class HttpDownloader {
	private HttpDownloader() {
	}

	/** A GET connection, not yet connected; accept and userAgent may be null. */
	static HttpURLConnection openConnection(String url, String accept, String userAgent, int connectTimeout,
			int readTimeout) throws IOException {
		URLConnection connection = new URL(url).openConnection();
		// new URL also accepts other schemes, such as file:, whose connections are not HTTP; those
		// are refused here.
		if (!(connection instanceof HttpURLConnection)) {
			throw new IOException("Not an http URL: " + url);
		}
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
		if (accept != null) {
			connection.setRequestProperty("Accept", accept);
		}
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		return (HttpURLConnection) connection;
	}

	/** Whether the answer's media type (without parameters) is one of the given types. */
	static boolean hasUnacceptableContentType(HttpURLConnection connection, Collection<String> unacceptable)
			throws IOException {
		String type = connection.getContentType();
		if (type == null) {
			return false;
		}
		int semicolon = type.indexOf(';');
		// Example: "Text/HTML; charset=UTF-8" becomes "text/html" before comparing, and each
		// listed type is lowercased too.
		type = (semicolon >= 0 ? type.substring(0, semicolon) : type).trim().toLowerCase(Locale.US);
		for (String bad : unacceptable) {
			if (type.equals(bad.toLowerCase(Locale.US))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Saves the answer body to target, reporting progress to the task and stopping early when the
	 * task is cancelled (target is then not written). An answer other than 200 throws
	 * FileNotFoundException (404) or IOException.
	 */
	static void download(HttpURLConnection connection, File target, DownloadTask task) throws IOException {
		// One part file per download: a cancelled download of the same file that is still winding
		// down deletes its own part, not that of the download started after it.
		File part = new File(target.getPath() + "." + System.identityHashCode(task) + ".part");
		try {
			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new FileNotFoundException("Not found: " + connection.getURL());
			} else if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " for " + connection.getURL());
			}
			// -1 when the server sent no length, and the completeness check below is then skipped.
			long total = connection.getContentLength();
			long done = 0;
			File dir = target.getAbsoluteFile().getParentFile();
			if (dir != null) {
				// The result of mkdirs is ignored; if the directory is missing, opening the part
				// file throws FileNotFoundException.
				dir.mkdirs();
			}

			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(part);
			try {
				byte[] buffer = new byte[8192];
				// cancelled is checked before each read, so a cancel stops the copy after the
				// chunk in progress.
				for (int n; !task.cancelled && (n = in.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					done += n;
					task.onProgress(done, total);
				}
			} finally {
				out.close();
				in.close();
			}
			if (!task.cancelled) {
				// Example: a length of 1000 with 900 bytes read throws here, and the outer finally
				// deletes the part.
				if (total >= 0 && done != total) {
					throw new IOException("Incomplete download: " + done + " of " + total + " bytes");
				}
				// Any existing target is removed first, because File.renameTo may not replace an
				// existing file.
				target.delete();
				if (!part.renameTo(target)) {
					throw new IOException("Unable to write " + target);
				}
			}
		} finally {
			// After a successful rename the part no longer exists, and this does nothing; after a
			// failure or cancel it removes the partial data.
			part.delete();
			connection.disconnect();
		}
	}
}
