/*
 * Manages the SQLite cache of feed channels and entries: it creates both tables, rebuilds them
 * when the schema version differs, and trims old entries when opened. The constructor opens a
 * writable database and prunes before the helper is used. Pruning removes the images of deleted
 * rows from Picasso's cache first, so stale thumbnails are not served for removed entries.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoTools;

final class DatabaseHelper extends SQLiteOpenHelper {

  /**
   * Set from the assertion status of YouTubeFeedProvider and used only by the version check in
   * onUpgrade.
   */
  private static final boolean assertionsDisabled = !YouTubeFeedProvider.class.desiredAssertionStatus();

  Context context;

  DatabaseHelper(Context context) {
	super(context, "youtubefeed.db", null, 1);
	// getWritableDatabase inside pruning creates or upgrades the database first, so pruning runs
	// on the current schema.
	pruneOldEntries(context);
	this.context = context;
  }

  // prune the old entries so the cache doesn't get too big.
  private void pruneOldEntries(Context context) {
	Cursor channels = null;
	Cursor oldEntries = null;
	SQLiteDatabase db = getWritableDatabase();

	// for each channel with more than 200 entries, keep only the 100 newest
	channels = db.rawQuery("SELECT * FROM youtubefeed_channel", null);

	if (channels != null && channels.moveToFirst()) {
	  do {
		long channelId = channels.getLong(0); // id is first column
		// Counts this channel's entries; column 0 of youtubefeed_channel is _id, as created in
		// onCreate.
		SQLiteStatement statement = db.compileStatement("SELECT COUNT(*) FROM youtubefeed_entry WHERE channel_id=" + channelId);
		long count = statement.simpleQueryForLong();
		statement.close();
		// Example: a channel with 250 entries is trimmed to its 100 newest, and 150 rows are
		// removed; a channel with 180 entries is left as it is.
		if (count > 200) {
		  // delete all but the 100 newest entries from this channel
		  final String buildSql = "SELECT * FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)";
		  // The cursor from the previous channel is closed before it is replaced, so only one is
		  // open at a time.
		  if (oldEntries != null) {
			oldEntries.close();
		  }
		  oldEntries = db.rawQuery(buildSql, null);
		  String message = "Deleting thumbnail entries from channel id: " + Long.toString(channelId);

		  // Thumbnails are invalidated before the DELETE below, because the thumb values are gone
		  // once the rows are deleted.
		  if (oldEntries.moveToFirst()) {
			do {
			  int thumbIndex = oldEntries.getColumnIndex("thumb");
			  if (thumbIndex != -1) {
				final String uri = oldEntries.getString(thumbIndex);
				Picasso.with(context).invalidate(uri);
			  }

			} while (oldEntries.moveToNext());
		  }

		  // Uses the same subquery as the SELECT above, so exactly the rows whose thumbnails were
		  // invalidated are deleted.
		  final String deleteSql = "DELETE FROM youtubefeed_entry WHERE _id in( SELECT _id FROM youtubefeed_entry WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)";
		  db.execSQL(deleteSql);
		}
	  }
	  while (channels.moveToNext());
	}

	if (channels != null) {
	  channels.close();
	}

	if (oldEntries != null) {
	  oldEntries.close();
	}
  }

  @Override
  public final void onCreate(SQLiteDatabase db) {
	// Both title and link are UNIQUE, so inserting a duplicate channel fails; entries point to a
	// channel only through channel_id.
	db.execSQL("CREATE TABLE youtubefeed_channel (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT UNIQUE,link TEXT UNIQUE,last_update TEXT);");
	db.execSQL("CREATE TABLE youtubefeed_entry (_id INTEGER PRIMARY KEY AUTOINCREMENT, channel_id INTEGER,title TEXT,video_id TEXT,description TEXT,pubdate TEXT,thumb TEXT,has_been_read boolean,last_update TEXT);");
  }

  @Override
  public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	// When assertions are on, any target version other than 1 throws.
	if (!assertionsDisabled && newVersion != 1) {
	  throw new AssertionError();
	} else {
	  // Upgrading from 1 to 1 keeps the data; any other pair drops and recreates both tables.
	  if (newVersion == 1 && oldVersion > 0 && oldVersion <= 1)
		return;
	  else {
		Log.w("YouTubeFeedProvider", (new StringBuilder()).append("Upgrading database from version ").append(oldVersion).append(" to ").append(newVersion).append("which will destroy all old data").toString());
		db.execSQL("DROP TABLE IF EXISTS youtubefeed_channel");
		db.execSQL("DROP TABLE IF EXISTS youtubefeed_entry");
		// The image cache is cleared as well, so no thumbnails remain for entries that are no
		// longer stored.
		Picasso picasso = Picasso.with(context);
		PicassoTools.clearCache(picasso);
		onCreate(db);
		return;
	  }
	}
  }

}
