/*
 * Background task that fetches a stream server's stats page, reads it fully unless cancelled, and
 * parses its comma-separated numbers into a StreamInfo handed to the listener on completion. A
 * status other than 200, an IOException and a malformed page all end as StreamInfo.empty(), so the
 * listener sees failures only as that empty result.
 */
package com.mivorio.dev128364.app130095;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads the stats page of a live stream's server: "7.html" next to the stream URL (for a SHOUTcast
 * stream at http://host:port/ that is http://host:port/7.html), whose body is
 * "current,status,peak,max,unique,bitrate,song title". The listener gets StreamInfo.empty() when
 * the page cannot be read.
 */
public final class RemoteInfoTask extends TrackInfoTask<String, StreamInfo> {
	/** The stats page is served to browsers only. */
	private static final String USER_AGENT = "Mozilla/5.0 (compatible)";

	private final MetadataListener listener;

	public RemoteInfoTask(MetadataListener listener) {
		this.listener = listener;
	}

	@Override
	protected StreamInfo doInBackground(String... uris) {
		try {
			// Resolving "7.html" against the stream URL replaces its last path segment, and both
			// timeouts are 15000 ms.
			HttpURLConnection connection = HttpDownloader.openConnection(new URL(new URL(uris[0]), "7.html").toString(),
					"text/html", USER_AGENT, 15000, 15000);
			try {
				if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return StreamInfo.empty();
				}
				InputStream in = connection.getInputStream();
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				try {
					byte[] buffer = new byte[4096];
					// Reading stops once the task is cancelled, and whatever was read so far is
					// still parsed.
					for (int n; !isCancelled() && (n = in.read(buffer)) != -1;) {
						page.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				return parse(new String(page.toByteArray(), StandardCharsets.UTF_8));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			return StreamInfo.empty();
		}
	}

	static StreamInfo parse(String page) {
		// Tags are stripped and the text is split into at most 7 parts, so commas in the song
		// title stay in the last field. For example, "12,1,30,100,9,128,A, B" gives the six
		// numbers in page order and the title "A, B". With exactly six fields the title is empty,
		// and with fewer than six the result is empty.
		String[] fields = page.replaceAll("<[^>]*>", "").trim().split(",", 7);
		if (fields.length < 6) {
			return StreamInfo.empty();
		}
		try {
			int[] numbers = new int[6];
			for (int i = 0; i < 6; i++) {
				numbers[i] = Integer.parseInt(fields[i].trim());
			}
			return new StreamInfo(numbers[0], numbers[1], numbers[2], numbers[3], numbers[4], numbers[5],
					fields.length > 6 ? fields[6].trim() : "");
		} catch (NumberFormatException e) {
			return StreamInfo.empty();
		}
	}

	@Override
	protected void onPostExecute(StreamInfo info) {
		listener.onStreamInfoLoaded(info);
	}
}
