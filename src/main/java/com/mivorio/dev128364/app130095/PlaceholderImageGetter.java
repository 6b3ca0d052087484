/*
 * Resolves every HTML image to the adapter's shared transparent placeholder, whatever the source
 * is.
 */
package com.mivorio.dev128364.app130095;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class PlaceholderImageGetter implements Html.ImageGetter {

  @Override
  public final Drawable getDrawable(String source) {
	return VideoListAdapter.placeholder;
  }
}
