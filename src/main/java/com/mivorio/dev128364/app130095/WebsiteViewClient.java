/*
 * Calls the base WebViewClient methods first, then reports true on start and false on finish to
 * the WebsitePage it was built with; nothing counts loads, so each call sets the state directly.
 */
package com.mivorio.dev128364.app130095;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells the website screen when a page starts and finishes loading.
 */
final class WebsiteViewClient extends WebViewClient
{
   final WebsitePage page;

   WebsiteViewClient(WebsitePage page)
   {
      this.page = page;
   }

   @Override
   public void onPageStarted(WebView view, String url, Bitmap favicon)
   {
      super.onPageStarted(view, url, favicon);
      page.setPageLoading(true);
   }

   @Override
   public void onPageFinished(WebView view, String url)
   {
      super.onPageFinished(view, url);
      page.setPageLoading(false);
   }
}
