/*
 * Caches a dashboard row's child views, found once at inflation and kept as the row view's tag.
 */
package com.mivorio.dev128364.app130095;

import android.widget.ImageView;
import android.widget.TextView;

final class DashboardViewHolder
{
   TextView titleView = null;
   TextView subtitleView = null;
   ImageView thumbnailView = null;
   int tagPosition = 0;
}
