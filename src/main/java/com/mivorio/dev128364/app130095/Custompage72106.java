/*
 * Shows a page in a WebView. It styles the action bar, gives the WebView a chrome client and turns
 * on JavaScript, then loads either the intent's data URI or an address from resources. Geolocation
 * is turned on only when the flag is true at creation time.
 */
package com.mivorio.dev128364.app130095;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

/**
 * Shows the app's own page in a WebView. Started with an address as its intent data (see
 * ContactActions.openInWebView), it shows that address instead: the app's own browser.
 */
public class Custompage72106 extends SherlockActivity implements WebPage
{
   boolean geolocationEnabled = false;
   WebView webView;

   @Override
   public boolean isGeolocationEnabled()
   {
      return geolocationEnabled;
   }

   @Override
   public void onCreate(Bundle savedInstanceState)
   {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.custompage72106);
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null)
      {
         ActionBarHelper.setupActionBar(actionBar, false, new StyleHelper().getStyle(this, "list"));
         ActionBarHelper.applyTheme(this, actionBar, ActionBarHelper.getThemeId(this));
      }

      webView = (WebView) findViewById(R.id.webView1);
      // These settings are applied before loadUrl, so the first page already runs with JavaScript.
      webView.setWebChromeClient(new PageChromeClient(this, (byte) 0));
      webView.getSettings().setJavaScriptEnabled(true);
      if (geolocationEnabled)
      {
         webView.getSettings().setGeolocationEnabled(true);
      }

      Uri address = getIntent().getData();
      // getData() is null when no address was passed, and the resource address is loaded instead.
      webView.loadUrl(address != null ? address.toString() : getString(R.string.Custompage72106_webview_content));
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      ActionBarHelper.inflateCommonMenu(getSupportMenuInflater(), menu, false);
      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item)
   {
      return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
   }
}
