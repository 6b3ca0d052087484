package com.mivorio.dev128364.app130095;

/**
 * A screen that shows a page in a WebView, as its PageChromeClient sees it.
 */
interface WebPage
{
   /** Whether a page may learn the device's location. */
   boolean isGeolocationEnabled();
}
