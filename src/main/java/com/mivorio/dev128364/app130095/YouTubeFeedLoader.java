/*
 * Keeps a content provider copy of one Atom feed. Unless forced, doInBackground first checks the
 * channel's last_update; otherwise it downloads and parses the feed and then stores it. parse
 * turns each entry into a ContentValues row, and store inserts or updates the channel row and
 * bulk-inserts the entries whose video ids are new. IO and XML errors are logged and reported as
 * false.
 */
package com.mivorio.dev128364.app130095;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Fetches a channel's Atom video feed and writes the channel and its entries that are not stored
 * yet to YouTubeFeedProvider. Unless forced, a channel updated within the last
 * {@link #REFRESH_INTERVAL} ms is not fetched again. The result (false on a failed fetch) goes to
 * the screen.
 */
final class YouTubeFeedLoader extends AsyncTask<String, Void, Boolean> {

  /**
   * 15 × 60 × 1000 = 900,000 ms, i.e. 15 minutes.
   */
  static final long REFRESH_INTERVAL = 15 * 60 * 1000L;
  // pubdate and last_update are stored in UTC in this form, which sorts as text
  static final String STORED_DATE = "yyyy-MM-dd'T'HH:mm:ss'Z'";
  private static final String ATOM = "http://www.w3.org/2005/Atom";

  private final YouTubeChannelActivity owner;
  private final ContentResolver resolver;
  private final boolean force;

  YouTubeFeedLoader(YouTubeChannelActivity owner, boolean force) {
	this.owner = owner;
	this.resolver = owner.getContentResolver();
	this.force = force;
  }

  @Override
  protected Boolean doInBackground(String... urls) {
	String feedUrl = urls[0];
	// A fresh channel skips the fetch but still returns true, so the screen sees success.
	if (!force && isFresh(feedUrl))
	  return true;
	try {
	  // 15-second connect and read timeouts; a timeout surfaces as an IOException.
	  HttpURLConnection conn = HttpDownloader.openConnection(feedUrl, null, null, 15000, 15000);
	  List<ContentValues> entries = new ArrayList<ContentValues>();
	  String channelTitle;
	  InputStream in = conn.getInputStream();
	  try {
		channelTitle = parse(in, entries);
	  } finally {
		in.close();
		conn.disconnect();
	  }
	  // Storing starts only after the whole feed has parsed, so a parse error writes nothing.
	  store(feedUrl, channelTitle, entries);
	  return true;
	} catch (IOException e) {
	  Log.w("YouTubeFeedLoader", "cannot fetch " + feedUrl, e);
	} catch (XmlPullParserException e) {
	  Log.w("YouTubeFeedLoader", "cannot read " + feedUrl, e);
	}
	return false;
  }

  @Override
  protected void onPostExecute(Boolean ok) {
	owner.onRefreshFinished(ok);
  }

  /** Reads the feed's title and, per entry, title, video id, description, published and thumbnail. */
  static String parse(InputStream in, List<ContentValues> entries) throws XmlPullParserException, IOException {
	XmlPullParser p = Xml.newPullParser();
	p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
	p.setInput(in, null);
	String channelTitle = null;
	ContentValues entry = null;
	for (int event = p.getEventType(); event != XmlPullParser.END_DOCUMENT; event = p.next()) {
	  if (event != XmlPullParser.START_TAG)
		continue;
	  String name = p.getName();
	  // Each entry start opens a new row that later tags fill; the list holds that same object, so
	  // puts made after the add still land in it.
	  if (name.equals("entry")) {
		entry = new ContentValues();
		entries.add(entry);
	  } else if (name.equals("title") && ATOM.equals(p.getNamespace())) {
		// A title before the first entry is the channel's; later Atom titles belong to the current
		// entry.
		if (entry == null)
		  channelTitle = p.nextText();
		else
		  entry.put("title", p.nextText());
	  } else if (entry == null) {
		continue;
	  } else if (name.equals("videoId")) {
		entry.put("video_id", p.nextText());
	  } else if (name.equals("published")) {
		String published = p.nextText();
		Date date = DateParser.parse(published);
		// Unparsable dates are stored as the original text; parsed ones are rewritten in
		// STORED_DATE form.
		entry.put("pubdate", date == null ? published : DateFormatCache.getFormat(STORED_DATE, false).format(date));
	  } else if (name.equals("description")) {
		entry.put("description", p.nextText());
	  } else if (name.equals("thumbnail")) {
		// The URL comes from an attribute rather than text; a thumbnail tag without url stores
		// null.
		entry.put("thumb", p.getAttributeValue(null, "url"));
	  }
	}
	// Null when the feed has no Atom title before its first entry.
	return channelTitle;
  }

  private boolean isFresh(String feedUrl) {
	Cursor c = resolver.query(ChannelsContract.CONTENT_URI, new String[] {"last_update"}, "link=?", new String[] {feedUrl}, null);
	try {
	  // No row, or a last_update that DateParser cannot read, counts as stale.
	  Date last = c.moveToFirst() ? DateParser.parse(c.getString(0)) : null;
	  // Updated 600,000 ms ago is under 900,000, so the fetch is skipped; 900,000 ms or more is
	  // stale.
	  return last != null && System.currentTimeMillis() - last.getTime() < REFRESH_INTERVAL;
	} finally {
	  c.close();
	}
  }

  private void store(String feedUrl, String channelTitle, List<ContentValues> entries) {
	String now = DateFormatCache.getFormat(STORED_DATE, false).format(new Date());
	ContentValues channel = new ContentValues();
	channel.put("title", channelTitle);
	channel.put("last_update", now);
	long channelId;
	Set<String> known = new HashSet<String>();
	Cursor c = resolver.query(ChannelsContract.CONTENT_URI, new String[] {"_id"}, "link=?", new String[] {feedUrl}, null);
	try {
	  // -1 marks a channel that is not stored yet.
	  channelId = c.moveToFirst() ? c.getLong(0) : -1;
	} finally {
	  c.close();
	}
	if (channelId == -1) {
	  channel.put("link", feedUrl);
	  Uri uri = resolver.insert(ChannelsContract.CONTENT_URI, channel);
	  // A failed insert stores no entries, and doInBackground still returns true.
	  if (uri == null)
		return;
	  channelId = ContentUris.parseId(uri);
	} else {
	  // An existing channel gets the new title and last_update, and its stored video ids are
	  // collected so they are not inserted again.
	  resolver.update(ContentUris.withAppendedId(ChannelsContract.CONTENT_URI, channelId), channel, null, null);
	  c = resolver.query(EntriesContract.CONTENT_URI, new String[] {"video_id"}, "channel_id=?", new String[] {Long.toString(channelId)}, null);
	  try {
		while (c.moveToNext())
		  known.add(c.getString(0));
	  } finally {
		c.close();
	  }
	}
	List<ContentValues> fresh = new ArrayList<ContentValues>();
	for (ContentValues entry : entries) {
	  // add returns false for ids already stored and for duplicates within this feed, so each id
	  // is inserted once; entries without a video id share the null key, so only the first of them
	  // is kept.
	  if (known.add(entry.getAsString("video_id"))) {
		// Only new entries are marked unread; stored ones keep their has_been_read and
		// last_update.
		entry.put("channel_id", channelId);
		entry.put("has_been_read", false);
		entry.put("last_update", now);
		fresh.add(entry);
	  }
	}
	if (!fresh.isEmpty())
	  resolver.bulkInsert(EntriesContract.CONTENT_URI, fresh.toArray(new ContentValues[fresh.size()]));
  }
}
