/*
 * Set on a WebView; it ignores the user agent, content disposition, MIME type and length and
 * passes only the URL to ContactActions.openUrl.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.webkit.DownloadListener;

/**
 * Hands a link the WebView cannot show (a file to download) to the system, as ACTION_VIEW.
 */
final class WebsiteDownloadListener implements DownloadListener
{
   final Context context;

   WebsiteDownloadListener(Context context)
   {
      this.context = context;
   }

   @Override
   public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
   {
      ContactActions.openUrl(context, url);
   }
}
