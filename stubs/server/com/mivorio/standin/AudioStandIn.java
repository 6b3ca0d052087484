package com.mivorio.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the audio hosts the app reads from: web servers of audio files and remote
 * .pls/.m3u playlists (/audio/NAME, from stubs/data/audio/files; "?rate=N" sends N bytes a second),
 * and SHOUTcast servers (/shoutcast/ID/ sends the station's audio file in a loop at its bitrate as
 * a live stream; /shoutcast/ID/7.html is its stats page, counted from the stream connections open
 * now). Stations are listed in stubs/data/audio/stations.txt.
 */
final class AudioStandIn {
	private static final long START = System.currentTimeMillis();
	private static final long SONG_MILLIS = 3 * 60 * 1000;

	private AudioStandIn() {
	}

	static void register(HttpServer server, File data) {
		server.createContext("/audio/", new AudioFiles(new File(data, "files")));
		server.createContext("/shoutcast/", new Shoutcast(data));
	}

	static String contentType(String name) {
		String lower = name.toLowerCase();
		if (lower.endsWith(".ogg")) return "audio/ogg";
		if (lower.endsWith(".mp3")) return "audio/mpeg";
		if (lower.endsWith(".pls")) return "audio/x-scpls";
		if (lower.endsWith(".m3u")) return "audio/x-mpegurl";
		if (lower.endsWith(".html")) return "text/html; charset=utf-8";
		return "application/octet-stream";
	}

	static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Files, whole or paced by "?rate=bytes per second". */
	static final class AudioFiles implements HttpHandler {
		private final File dir;

		AudioFiles(File dir) {
			this.dir = dir;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String name = exchange.getRequestURI().getPath().substring("/audio/".length());
			File file = new File(dir, name);
			if (name.isEmpty() || name.contains("/") || !file.isFile()) {
				answer(exchange, 404, "text/plain", ("No such file: " + name).getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = Files.readAllBytes(file.toPath());
			String query = exchange.getRequestURI().getQuery();
			int rate = query != null && query.startsWith("rate=") ? Integer.parseInt(query.substring(5)) : 0;
			if (rate <= 0) {
				answer(exchange, 200, contentType(name), body);
				return;
			}
			exchange.getResponseHeaders().set("Content-Type", contentType(name));
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				int chunk = Math.max(1, rate / 10);
				for (int sent = 0; sent < body.length; sent += chunk) {
					out.write(body, sent, Math.min(chunk, body.length - sent));
					out.flush();
					Thread.sleep(100);
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (IOException clientLeft) {
				// the client stopped reading
			}
		}
	}

	/** Live streams and their stats pages. */
	static final class Shoutcast implements HttpHandler {
		private final File data;
		private final Map<String, Integer> listeners = new HashMap<>();
		private final Map<String, Integer> peaks = new HashMap<>();
		private final Map<String, Map<String, Integer>> addresses = new HashMap<>();

		Shoutcast(File data) {
			this.data = data;
		}

		/** The station's fields from stations.txt, null if it is not listed. */
		private String[] station(String id) throws IOException {
			List<String> lines = Files.readAllLines(new File(data, "stations.txt").toPath(), StandardCharsets.UTF_8);
			for (String line : lines) {
				String[] fields = line.split("\\|");
				if (!line.startsWith("#") && fields.length == 5 && fields[0].equals(id)) {
					return fields;
				}
			}
			return null;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String[] path = exchange.getRequestURI().getPath().substring("/shoutcast/".length()).split("/", -1);
			String[] station = station(path[0]);
			if (station == null) {
				answer(exchange, 404, "text/plain", ("No such station: " + path[0]).getBytes(StandardCharsets.UTF_8));
			} else if (path.length > 1 && path[1].equals("7.html")) {
				stats(exchange, station);
			} else if (path.length == 2 && (path[1].isEmpty() || path[1].equals(";"))) {
				stream(exchange, station);
			} else {
				answer(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		}

		/** current,status,peak,max,unique,bitrate,song title */
		private void stats(HttpExchange exchange, String[] station) throws IOException {
			String id = station[0];
			File audio = new File(new File(data, "files"), station[1]);
			String[] songs = station[4].split(";");
			String song = songs[(int) (((System.currentTimeMillis() - START) / SONG_MILLIS) % songs.length)];
			int current;
			int peak;
			int unique;
			synchronized (this) {
				current = listeners.getOrDefault(id, 0);
				peak = peaks.getOrDefault(id, 0);
				unique = addresses.getOrDefault(id, new HashMap<>()).size();
			}
			String body = "<html><body>" + current + "," + (audio.isFile() ? 1 : 0) + "," + peak + "," + station[3] + ","
					+ unique + "," + station[2] + "," + song + "</body></html>";
			answer(exchange, 200, "text/html; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		}

		private void stream(HttpExchange exchange, String[] station) throws IOException {
			String id = station[0];
			File audio = new File(new File(data, "files"), station[1]);
			if (!audio.isFile()) {
				answer(exchange, 404, "text/plain", "Station offline".getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] body = Files.readAllBytes(audio.toPath());
			String address = exchange.getRemoteAddress().getAddress().getHostAddress();
			int bytesPerTenth = Math.max(1, Integer.parseInt(station[2]) * 1000 / 8 / 10);

			synchronized (this) {
				int now = listeners.merge(id, 1, Integer::sum);
				peaks.merge(id, now, Math::max);
				addresses.computeIfAbsent(id, k -> new HashMap<>()).merge(address, 1, Integer::sum);
			}
			try {
				exchange.getResponseHeaders().set("Content-Type", contentType(station[1]));
				exchange.getResponseHeaders().set("icy-name", id);
				exchange.getResponseHeaders().set("icy-br", station[2]);
				exchange.sendResponseHeaders(200, 0);
				try (OutputStream out = exchange.getResponseBody()) {
					for (int offset = 0;;) {
						int length = Math.min(bytesPerTenth, body.length - offset);
						out.write(body, offset, length);
						out.flush();
						offset = (offset + length) % body.length;
						Thread.sleep(100);
					}
				}
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			} catch (IOException clientLeft) {
				// the listener went away
			} finally {
				synchronized (this) {
					listeners.merge(id, -1, Integer::sum);
					Map<String, Integer> open = addresses.get(id);
					if (open.merge(address, -1, Integer::sum) == 0) {
						open.remove(address);
					}
				}
			}
		}
	}
}
