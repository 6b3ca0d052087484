/*
 * Holds content URIs for single entries and for entry lists under the feed provider authority,
 * plus the BaseColumns _ID name that VideoListAdapter reads.
 */
package com.mivorio.dev128364.app130095;

import android.net.Uri;
import android.provider.BaseColumns;

public final class EntriesContract implements BaseColumns {

  public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev128364.app130095.provider.YouTubeFeed" + "/entries");
  public static final Uri LIST_CONTENT_URI = Uri.parse("content://com.mivorio.dev128364.app130095.provider.YouTubeFeed" + "/entrieslist");
}
