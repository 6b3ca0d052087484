/*
 * Caches the child views of one list row, plus the database id of the entry bound to it;
 * VideoListAdapter fills it.
 */
package com.mivorio.dev128364.app130095;

import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
  TextView title = null;
  TextView description = null;
  TextView date = null;
  ImageView thumbnail = null;
  int entryId = 0; // database id of the bound entry

  protected ViewHolder() {
  }
}
