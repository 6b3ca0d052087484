/*
 * Collects playlist settings through chained setters and tracks through addTracks; build then
 * copies everything into a new Playlist. addTracks does the slow work: for each expandable entry
 * it fetches the text over HTTP and parses it as a .pls or .m3u list or as an RSS feed, adding the
 * parsed items in place of the entry. stage and cancelled are volatile so that other threads can
 * poll progress and cancel between entries. A cancel does not interrupt a fetch already under way.
 * build returns null after a cancel or a feed failure, so callers must check for null.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.content.res.Resources;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a Playlist from the four index-aligned track arrays (files, titles, descriptions, track
 * types) and the list's settings. Adding tracks expands the expandable entries: a remote .pls or
 * .m3u playlist is fetched and replaced by the streams it lists (titled from the list, else from
 * the entry), and a podcast's RSS feed by its episodes. This reads the network, so the playlist
 * managers add tracks on their worker thread, where cancel() from another thread stops it.
 */
public final class PlaylistBuilder {
	/**
	 * Connect and read limits handed to HttpDownloader.openConnection on every fetch.
	 */
	private static final int CONNECT_TIMEOUT = 30000;
	private static final int READ_TIMEOUT = 60000;
	/**
	 * Namespace URI of the itunes: tags; readFeed prefixes elements in this namespace with
	 * "itunes:" so they can be looked up under that name.
	 */
	private static final String ITUNES = "http://www.itunes.com/dtds/podcast-1.0.dtd";

	private enum Stage {
		PENDING, RUNNING, DONE
	}

	private String id = "";
	private String title = "";
	private String description = "";
	private String imageUrl = "";
	private String link = "";
	private String category = "";
	private String author = "";
	private String owner = "";
	private ExpandMode expandMode = ExpandMode.AUTOMATIC;
	private ShuffleMode shuffleMode = ShuffleMode.SEQUENTIAL;
	private RepeatMode repeatMode = RepeatMode.OFF;
	private int currentIndex = -1;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();
	/**
	 * Volatile because isPending and isRunning may be read from a thread other than the one adding
	 * tracks.
	 */
	private volatile Stage stage = Stage.PENDING;
	private volatile boolean cancelled;
	/**
	 * Set by a feed that could not be fetched or parsed. It makes build return null, and nothing
	 * resets it.
	 */
	private boolean feedFailed;

	/**
	 * Leaves every field at its default; the context is not used.
	 */
	public PlaylistBuilder(Context context) {
	}

	public PlaylistBuilder(String id, String title) {
		this.id = id;
		this.title = title;
	}

	/** The playlist's id, "folder/name"; the folder is where its bundled tracks are. */
	public PlaylistBuilder setName(String id) {
		this.id = id;
		return this;
	}

	public PlaylistBuilder setExpandMode(ExpandMode expandMode) {
		this.expandMode = expandMode;
		return this;
	}

	public PlaylistBuilder setShuffleMode(ShuffleMode shuffleMode) {
		this.shuffleMode = shuffleMode;
		return this;
	}

	public PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	/** Full class name of the screen that shows the list's items. */
	public PlaylistBuilder setOwner(String className) {
		this.owner = className;
		return this;
	}

	public PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	public PlaylistBuilder setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public PlaylistBuilder setLink(String link) {
		this.link = link;
		return this;
	}

	public PlaylistBuilder setCategory(String category) {
		this.category = category;
		return this;
	}

	public PlaylistBuilder setAuthor(String author) {
		this.author = author;
		return this;
	}

	/** Starts from these tracks; added tracks come after them. */
	public PlaylistBuilder setTracks(List<AudioItem> tracks) {
		// Replaces any tracks set or added before.
		this.tracks.clear();
		this.tracks.addAll(tracks);
		return this;
	}

	public PlaylistBuilder setCurrentIndex(int index) {
		this.currentIndex = index;
		return this;
	}

	/** Adds the tracks of the four string-array resources. */
	public PlaylistBuilder addTracks(Context context, int filesId, int titlesId, int descriptionsId, int typesId) {
		Resources resources = context.getResources();
		return addTracks(resources.getStringArray(filesId), resources.getStringArray(titlesId),
				resources.getStringArray(descriptionsId), resources.getStringArray(typesId));
	}

	/**
	 * Adds one track per index of the arrays, expanding expandable entries. A playlist entry that
	 * cannot be fetched or read adds nothing; a feed that cannot be fails the build. Stops early when
	 * cancelled.
	 */
	public PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
		stage = Stage.RUNNING;
		// cancelled is checked once per entry, so a cancel takes effect only after the current
		// fetch ends.
		for (int i = 0; i < files.length && !cancelled; i++) {
			// files decides the count; shorter titles, descriptions or types arrays give "" for
			// the missing entries.
			String title = i < titles.length ? titles[i] : "";
			String description = i < descriptions.length ? descriptions[i] : "";
			AudioSource type = AudioSource.fromToken(i < types.length ? types[i] : "");

			if (type == AudioSource.PLAYLIST) {
				try {
					// A failed fetch of a .pls or .m3u list only drops that entry; the build still
					// succeeds.
					tracks.addAll(readPlaylist(fetch(files[i]), title, description));
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (type == AudioSource.FEED) {
				try {
					tracks.addAll(readFeed(fetch(files[i])));
				} catch (IOException e) {
					e.printStackTrace();
					feedFailed = true;
				}
			} else if (!type.isExpandable()) {
				// Reached only for non-expandable types; expandable types other than PLAYLIST and
				// FEED add nothing.
				tracks.add(new AudioItem(files[i], title, description, type));
			}
		}
		// DONE even when the loop ended because of a cancel.
		stage = Stage.DONE;
		return this;
	}

	/** The playlist, or null when the builder was cancelled or a feed could not be read. */
	public Playlist build() {
		stage = Stage.DONE;
		if (cancelled || feedFailed) {
			return null;
		}
		// Playlist copies the track list, so later changes to the builder's list do not affect it.
		Playlist playlist = new Playlist(id, title, tracks);
		playlist.description = description;
		playlist.imageUrl = imageUrl;
		playlist.link = link;
		playlist.category = category;
		playlist.author = author;
		playlist.ownerClass = owner;
		playlist.expandMode = expandMode;
		playlist.shuffleMode = shuffleMode;
		playlist.repeatMode = repeatMode;
		playlist.currentIndex = currentIndex;
		return playlist;
	}

	public void cancel() {
		cancelled = true;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/** Nothing added yet. */
	public boolean isPending() {
		return stage == Stage.PENDING;
	}

	/** Adding (and expanding) tracks. */
	public boolean isRunning() {
		return stage == Stage.RUNNING;
	}

	private static String fetch(String url) throws IOException {
		HttpURLConnection connection = HttpDownloader.openConnection(url, null, null, CONNECT_TIMEOUT, READ_TIMEOUT);
		try {
			// Any status other than 200 becomes an IOException that names the status and the URL.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream text = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					text.write(buffer, 0, n);
				}
				// The whole body is held in memory and decoded as UTF-8, whatever charset the
				// server declares.
				return new String(text.toByteArray(), StandardCharsets.UTF_8);
			} finally {
				in.close();
			}
		} finally {
			// Both finally blocks run on every outcome, so the stream closes before the connection
			// is released.
			connection.disconnect();
		}
	}

	/**
	 * The streams of a .pls ("FileN=", "TitleN=") or .m3u ("#EXTINF:length,title" before each
	 * location) playlist.
	 */
	static List<AudioItem> readPlaylist(String text, String title, String description) {
		List<AudioItem> items = new ArrayList<AudioItem>();
		// Both CR LF and LF line endings split into clean lines.
		String[] lines = text.replace("\r", "").split("\n");

		// A body whose first non-blank text is "[playlist]", in any letter case, is read as .pls;
		// anything else is read as .m3u.
		if (text.trim().toLowerCase(Locale.US).startsWith("[playlist]")) {
			// Keyed by number, so File2 comes before File10 and gaps in the numbering are allowed.
			TreeMap<Integer, String> files = new TreeMap<Integer, String>();
			TreeMap<Integer, String> titles = new TreeMap<Integer, String>();
			for (String line : lines) {
				int equals = line.indexOf('=');
				// Keys are matched case-insensitively. A line without "=", or one that starts with
				// it, gets the key "" and is ignored. A repeated key keeps its last value.
				String key = equals > 0 ? line.substring(0, equals).trim().toLowerCase(Locale.US) : "";
				String value = equals > 0 ? line.substring(equals + 1).trim() : "";
				if (key.startsWith("file") && key.length() > 4 && isNumber(key.substring(4))) {
					files.put(Integer.valueOf(key.substring(4)), value);
				} else if (key.startsWith("title") && key.length() > 5 && isNumber(key.substring(5))) {
					titles.put(Integer.valueOf(key.substring(5)), value);
				}
			}
			for (Integer number : files.keySet()) {
				// A file with no Title line of the same number takes the entry's title.
				String entryTitle = titles.containsKey(number) ? titles.get(number) : title;
				items.add(new AudioItem(files.get(number), entryTitle, description, AudioSource.STREAM));
			}
		} else {
			String entryTitle = title;
			for (String line : lines) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					int comma = line.indexOf(',');
					// An EXTINF title applies only to the next location: "#EXTINF:-1,Late Show"
					// names the line after it. With no comma, or nothing after the comma, the
					// entry's title is used.
					entryTitle = comma >= 0 && comma + 1 < line.length() ? line.substring(comma + 1).trim() : title;
				} else if (line.length() > 0 && !line.startsWith("#")) {
					items.add(new AudioItem(line, entryTitle, description, AudioSource.STREAM));
					// Reset, so a location without its own EXTINF falls back to the entry's title.
					entryTitle = title;
				}
			}
		}
		return items;
	}

	/**
	 * The episodes of an RSS 2.0 podcast feed: one remote track per item with an enclosure (items
	 * without one have nothing to play), with its title, description (else itunes:summary), pubDate
	 * as written, itunes:author (else the channel's) and itunes:duration (seconds, M:SS or H:MM:SS;
	 * 0 when absent).
	 */
	static List<AudioItem> readFeed(String text) throws IOException {
		List<AudioItem> items = new ArrayList<AudioItem>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// With namespaces on, getName has no prefix and getNamespace gives the URI, which the
			// name test below relies on.
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(text));
			Map<String, String> item = null;
			String channelAuthor = "";
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					// Elements in other namespaces keep their bare local name, so they are stored
					// under the same key as a plain RSS tag of that name.
					String name = ITUNES.equals(parser.getNamespace()) ? "itunes:" + parser.getName() : parser.getName();
					if (name.equals("item")) {
						item = new HashMap<String, String>();
					} else if (name.equals("enclosure") && item != null) {
						item.put("enclosure", parser.getAttributeValue(null, "url"));
					} else if (item != null) {
						// Every other tag inside an item stores its text under its name, and a
						// later tag of the same name replaces the earlier one. nextText throws for
						// a tag that has child elements, and that fails the whole feed.
						item.put(name, parser.nextText().trim());
					} else if (name.equals("itunes:author") && parser.getDepth() == 3) {
						// Depth 3 is rss, channel, then this tag, so it is the channel's own
						// author; it is read only outside items.
						channelAuthor = parser.nextText().trim();
					}
				} else if (event == XmlPullParser.END_TAG && parser.getName().equals("item")) {
					String uri = item.get("enclosure");
					if (uri != null && uri.length() > 0) {
						// containsKey, not emptiness, picks the source: an empty description is
						// kept rather than falling back to itunes:summary.
						String description = item.containsKey("description") ? item.get("description") : item.get("itunes:summary");
						String author = item.containsKey("itunes:author") ? item.get("itunes:author") : channelAuthor;
						items.add(new AudioItem(uri, item.get("title"), description, AudioSource.REMOTE,
								author, "", item.get("pubDate"), seconds(item.get("itunes:duration"))));
					}
					// Cleared so that tags after the item are not taken as its fields.
					item = null;
				}
			}
		} catch (XmlPullParserException e) {
			// Turned into an IOException so addTracks treats a malformed feed like a failed fetch.
			throw new IOException("Not a feed: " + e.getMessage());
		}
		return items;
	}

	/** "3600", "59:30" or "1:02:03" as seconds; 0 when absent or unreadable. */
	private static int seconds(String duration) {
		// The pattern allows one to three colon-separated parts, so "1:2:3:4" or "1.5" give 0.
		if (duration == null || !duration.matches("[0-9]{1,9}(:[0-9]{1,2}){0,2}")) {
			return 0;
		}
		int seconds = 0;
		for (String part : duration.split(":")) {
			// Each part multiplies the total so far by 60 before adding: "1:02:03" is (1 * 60 + 2)
			// * 60 + 3 = 3723.
			seconds = seconds * 60 + Integer.parseInt(part);
		}
		return seconds;
	}

	private static boolean isNumber(String text) {
		// At most nine digits, so Integer.valueOf on the result cannot overflow.
		return text.matches("[0-9]{1,9}");
	}
}
