/*
 * WebChromeClient for a WebPage that answers two browser prompts. Storage quota requests are
 * always granted, and geolocation is granted only when the page enables it.
 */
package com.mivorio.dev128364.app130095;

import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

final class PageChromeClient extends WebChromeClient
{
   final WebPage page;

   private PageChromeClient(WebPage page)
   {
      super();
      this.page = page;
   }

   /**
    * The byte parameter only sets this package-visible constructor apart from the private one.
    */
   PageChromeClient(final WebPage page, byte ignored)
   {
      this(page);
   }

   @Override
   public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, final WebStorage.QuotaUpdater quotaUpdater)
   {
      // Grant twice the estimated database size.
      quotaUpdater.updateQuota(estimatedSize * 2);
   }

   @Override
   public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback)
   {
      // Grant geolocation only when the page enables it.
      if (page.isGeolocationEnabled())
      {
         // The last argument false means the grant is not retained for later requests from this
         // origin.
         callback.invoke(origin, true, false);
      }
   }
}
