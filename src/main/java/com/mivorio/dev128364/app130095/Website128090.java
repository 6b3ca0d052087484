/*
 * Shows web content in a WebView hosted by an action-bar activity. On create it loads one of three
 * things: a bundled asset named by the launching intent, the WebView's saved history, or a start
 * URL from a string resource. onCreate configures the WebView's clients, JavaScript, storage, zoom
 * and downloads, and places ads in the content layout. Lifecycle callbacks report to
 * ActivityTracker and pause or resume the WebView and cookie syncing together. Page-loading state
 * arrives through WebsitePage.setPageLoading and shows as a spinner on the refresh menu item.
 */
package com.mivorio.dev128364.app130095;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Website128090 extends SherlockActivity implements WebsitePage {

	/**
	 * The value -1 means not yet resolved; onCreate fills it from ActionBarHelper and onStart
	 * reuses it.
	 */
	int themeId = -1;
	private int unusedCode = -1;
	WebView webView;
	boolean unusedFlag = false;
	/**
	 * Last value passed to setPageLoading, kept so onCreateOptionsMenu can restore the spinner if
	 * the menu is built after loading began.
	 */
	boolean showProgressOnMenu = false;
	boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;

	private static StyleHelper themeHelper = new StyleHelper();
	
	/**
	 * Calls a public no-argument WebView method by name through reflection. A missing method or a
	 * throwing call is ignored, and nothing runs while webView is null.
	 */
	private void invokeWebViewMethod(String name) {
		if (webView != null) {
			Method m = null;
			try {
				m = WebView.class.getMethod(name);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
				// Fail silently
			} catch (IllegalAccessException e) {
				// Fail silently
			} catch (InvocationTargetException e) {
				// Fail silently
			}
		}
	}
	
	/**
	 * Null until onCreateOptionsMenu finds the refresh item, so showRefreshProgress and
	 * hideRefreshProgress do nothing before the menu exists.
	 */
	private MenuItem refreshMenuItem;
	
	protected final void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}
	
	protected final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
	}

	@Override
	public boolean isGeolocationEnabled() {
		return geolocationEnabled;
	}

	@Override
	public void setPageLoading(boolean loading) {
		showProgressOnMenu = loading;
		if (loading) {
			showRefreshProgress();
		} else {
			hideRefreshProgress();
		}
	}
	
	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website128090);
		if (themeId == -1) {
			themeId = ActionBarHelper.getThemeId(this);
		}
        
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}
        
		// Creates the CookieSyncManager instance that onPause and onResume later fetch with
		// getInstance, which fails if none exists.
		CookieSyncManager.createInstance(this);
        
		webView = (WebView) findViewById(R.id.webView1);

		webView.setWebChromeClient(new PageChromeClient(this, (byte) 0));
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
        
		webView.setWebViewClient(new WebsiteViewClient(this));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true);
		// setPluginState is only available from API level 8, so older platforms skip it.
		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// Scaling settings
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		// zoomEnabled starts true, so by default pages lay out on a wide viewport and open zoomed
		// out to fit the screen width.
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		
		// Handle file-downloads
		webView.setDownloadListener(new WebsiteDownloadListener(this));            
		
		String webViewAsset = "";
		// Redirect to navigation hit
		Intent intent = this.getIntent();
		if (intent != null) {
			webViewAsset =  intent.getStringExtra("com.mivorio.dev128364.app130095.NAVIGATION_PAGE");
		}
		
		// A non-empty navigation extra wins over saved state; getStringExtra returns null when the
		// extra is absent, which counts as no asset.
		if(webViewAsset != null && !webViewAsset.equals("")) {
			String url = "file:///android_asset/Website128090" + webViewAsset;
			webView.loadUrl(url);
			
		} else if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);

		} else {
			webView.loadUrl(this.getString(R.string.Website128090_webview_content));

		}        	
		ActivityTracker.setupAds(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);
		AnalyticsHelper.trackActivity(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getSupportMenuInflater();
		mi.inflate(R.menu.webview_options_menu, menu);
		ActionBarHelper.inflateCommonMenu(mi, menu, false);
		refreshMenuItem = menu.findItem(R.id.refresh);
		if (showProgressOnMenu) {
			showRefreshProgress();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
    protected void onDestroy() {
    	ActivityTracker.onDestroy(this);
        super.onDestroy();
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks WebView history and consumes the key; default handling runs only when
		// there is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.refresh: {
				if (webView != null) {
					webView.reload();
				}
				break;
			}
			default: {
				if (!ActionBarHelper.handleMenuItem(this, item)) {
					ret = super.onOptionsItemSelected(item);
				}
				break;
			}
		}
		return ret;
	}

	@Override
    protected void onPause() {
    	ActivityTracker.onPause(this);
    	super.onPause();
        // The WebView is paused after super.onPause, then cookie syncing stops; onResume undoes
        // both in the same order.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		ActivityTracker.onResume(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Writes WebView history into the bundle that onCreate later hands to restoreState when no
		// navigation extra is present.
		webView.saveState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		// Reapplies the theme resolved in onCreate each time the activity becomes visible.
		ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
	}
	
	@Override
	protected void onStop() {
        super.onStop();
        ActivityTracker.onStop(this);
    }
}
