/*
 * Serves the cached feed data to content resolvers: every call first matches its URI to a code,
 * then table() turns that code into a table name and notifyUri() into the URI whose observers are
 * told. query, insert, bulkInsert, update and delete all follow that order. Item URIs narrow the
 * caller's selection with "_id=?", bound to the URI's last path segment. entrieslist can only be
 * read, because table() rejects it and so any write through it throws. helper is set in onCreate,
 * which has to run before any other method.
 */
package com.mivorio.dev128364.app130095;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.HashMap;

/**
 * The cached YouTube channels and their video entries, over DatabaseHelper's two tables.
 * {@code channels[/#]} and {@code entries[/#]} are the tables; {@code entrieslist} lists the
 * entries joined to their channel, so a screen can select them by the channel's feed link.
 * Cursors over entries are told of every change to entries, so lists over them requery.
 */
public final class YouTubeFeedProvider extends ContentProvider {

  private static final String AUTHORITY = "com.mivorio.dev128364.app130095.provider.YouTubeFeed";
  private static final String CHANNEL_TABLE = "youtubefeed_channel";
  private static final String ENTRY_TABLE = "youtubefeed_entry";

  private static final int CHANNELS = 1;
  private static final int CHANNEL_ID = 2;
  private static final int ENTRIES = 3;
  private static final int ENTRY_ID = 4;
  private static final int ENTRIES_LIST = 5;

  /**
   * A URI that fits none of the patterns matches NO_MATCH, which getType and table() turn into an
   * IllegalArgumentException.
   */
  private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
  /**
   * Projection map for the entrieslist join. Each key is the plain column name a caller asks for,
   * and its value qualifies it by table, so "_id" means the entry's and not the channel's. A
   * requested column missing from the map makes the query builder throw.
   */
  private static final HashMap<String, String> listColumns = new HashMap<String, String>();

  static {
	matcher.addURI(AUTHORITY, "channels", CHANNELS);
	matcher.addURI(AUTHORITY, "channels/#", CHANNEL_ID);
	matcher.addURI(AUTHORITY, "entries", ENTRIES);
	matcher.addURI(AUTHORITY, "entries/#", ENTRY_ID);
	matcher.addURI(AUTHORITY, "entrieslist", ENTRIES_LIST);
	// For example "title" maps to "youtubefeed_entry.title AS title", so the cursor column keeps
	// its plain name.
	for (String column : new String[] {"_id", "channel_id", "title", "video_id", "description", "pubdate", "thumb", "has_been_read"})
	  listColumns.put(column, ENTRY_TABLE + "." + column + " AS " + column);
	listColumns.put("link", CHANNEL_TABLE + ".link AS link");
  }

  private DatabaseHelper helper;

  @Override
  public boolean onCreate() {
	helper = new DatabaseHelper(getContext());
	return true;
  }

  @Override
  public String getType(Uri uri) {
	switch (matcher.match(uri)) {
	  case CHANNELS:
		return "vnd.android.cursor.dir/vnd.mivorio.youtubefeed.channel";
	  case CHANNEL_ID:
		return "vnd.android.cursor.item/vnd.mivorio.youtubefeed.channel";
	  case ENTRIES:
	  case ENTRIES_LIST:
		return "vnd.android.cursor.dir/vnd.mivorio.youtubefeed.entry";
	  case ENTRY_ID:
		return "vnd.android.cursor.item/vnd.mivorio.youtubefeed.entry";
	  default:
		throw new IllegalArgumentException("Unknown URI " + uri);
	}
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
	SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
	int match = matcher.match(uri);
	switch (match) {
	  case ENTRIES_LIST:
		// This is an inner join, so entries whose channel_id has no channel row are left out of
		// the list.
		builder.setTables(ENTRY_TABLE + " JOIN " + CHANNEL_TABLE + " ON " + ENTRY_TABLE + ".channel_id=" + CHANNEL_TABLE + "._id");
		builder.setProjectionMap(listColumns);
		break;
	  default:
		builder.setTables(table(match, uri));
	}
	if (match == CHANNEL_ID || match == ENTRY_ID) {
	  // For entries/42 with selection "has_been_read=0" this gives "(has_been_read=0) AND
	  // (_id=?)". "42" is appended after the caller's own arguments, so it lines up with that last
	  // placeholder.
	  selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
	  selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
	}
	// Channel queries keep the database's order unless the caller gives one; entry and list
	// queries default to newest pubdate first.
	if (sortOrder == null && match != CHANNELS && match != CHANNEL_ID)
	  sortOrder = "pubdate DESC";
	Cursor c = builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
	// entrieslist cursors are registered on the entries URI, so they also see changes made through
	// entries and entries/#.
	c.setNotificationUri(getContext().getContentResolver(), notifyUri(match));
	return c;
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
	int match = matcher.match(uri);
	// An item URI also inserts into its table; the id in the URI is ignored and the row gets a new
	// one.
	long id = helper.getWritableDatabase().insert(table(match, uri), null, values);
	// -1 means the insert failed; null is returned and observers are not told.
	if (id == -1)
	  return null;
	getContext().getContentResolver().notifyChange(notifyUri(match), null);
	// The result is built on the contract URI rather than on the URI passed in: a new entry with
	// id 12 comes back as EntriesContract.CONTENT_URI with /12 appended.
	return ContentUris.withAppendedId(notifyUri(match), id);
  }

  /** Inserts all rows in one transaction and tells observers once. */
  @Override
  public int bulkInsert(Uri uri, ContentValues[] values) {
	int match = matcher.match(uri);
	String table = table(match, uri);
	SQLiteDatabase db = helper.getWritableDatabase();
	int count = 0;
	db.beginTransaction();
	try {
	  for (ContentValues v : values) {
		// A row whose insert fails is skipped and the rest still commit, so count holds only the
		// rows that went in.
		if (db.insert(table, null, v) != -1)
		  count++;
	  }
	  db.setTransactionSuccessful();
	} finally {
	  db.endTransaction();
	}
	getContext().getContentResolver().notifyChange(notifyUri(match), null);
	return count;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
	int match = matcher.match(uri);
	if (match == CHANNEL_ID || match == ENTRY_ID) {
	  selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
	  selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
	}
	int count = helper.getWritableDatabase().update(table(match, uri), values, selection, selectionArgs);
	// Observers are told even when no row changed, and delete does the same.
	getContext().getContentResolver().notifyChange(notifyUri(match), null);
	return count;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
	int match = matcher.match(uri);
	if (match == CHANNEL_ID || match == ENTRY_ID) {
	  selection = DatabaseUtils.concatenateWhere(selection, "_id=?");
	  selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] {uri.getLastPathSegment()});
	}
	int count = helper.getWritableDatabase().delete(table(match, uri), selection, selectionArgs);
	getContext().getContentResolver().notifyChange(notifyUri(match), null);
	return count;
  }

  private static String table(int match, Uri uri) {
	switch (match) {
	  case CHANNELS:
	  case CHANNEL_ID:
		return CHANNEL_TABLE;
	  case ENTRIES:
	  case ENTRY_ID:
		return ENTRY_TABLE;
	  default:
		throw new IllegalArgumentException("Unknown URI " + uri);
	}
  }

  // Entry lists are watched on the entries URI, which every entry change is told on.
  private static Uri notifyUri(int match) {
	return (match == CHANNELS || match == CHANNEL_ID) ? ChannelsContract.CONTENT_URI : EntriesContract.CONTENT_URI;
  }
}
