/*
 * Holds the content URI of the channels collection under the feed provider authority, plus the
 * BaseColumns names.
 */
package com.mivorio.dev128364.app130095;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ChannelsContract implements BaseColumns {

  public static final Uri CONTENT_URI = Uri.parse("content://com.mivorio.dev128364.app130095.provider.YouTubeFeed" + "/channels");

}
