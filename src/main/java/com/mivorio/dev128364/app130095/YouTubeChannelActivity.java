/*
 * Abstract base activity: each subclass supplies a layout, a string resource holding its feed URL,
 * and the refresh listener. onCreate puts a cursor of the provider's entries for that URL into a
 * VideoListAdapter and starts a non-forced refresh. The loader writes into the provider and
 * reports back through onRefreshFinished. At most one loader runs at a time; onDestroy cancels it
 * and releases the cursor, and each lifecycle step is reported to ActivityTracker.
 */
package com.mivorio.dev128364.app130095;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The logic of the five YouTube screens, which differ only in their layout, their channel's feed
 * and their refresh listener: a pull-to-refresh list of the channel's videos, newest first, from
 * YouTubeFeedProvider, filled from the feed by YouTubeFeedLoader. Tapping a video opens it.
 */
abstract class YouTubeChannelActivity extends SherlockListActivity {

  private final int layoutResId;
  private final int feedUrlResId;
  private final StyleHelper themeHelper = new StyleHelper();
  /**
   * Stays -1 until onCreate reads the theme; onStart reapplies it each time the screen becomes
   * visible.
   */
  private int themeIndex = -1;
  private String feedUrl;
  private PullToRefreshListView pullRefreshList;
  /**
   * The last loader started, finished or not; refresh checks its status to avoid parallel fetches.
   */
  private YouTubeFeedLoader loader;

  YouTubeChannelActivity(int layoutResId, int feedUrlResId) {
	this.layoutResId = layoutResId;
	this.feedUrlResId = feedUrlResId;
  }

  /** The screen's listener for the pull to refresh; it calls refresh(true). */
  abstract RefreshCallback createRefreshListener();

  @Override
  public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(layoutResId);
	themeIndex = ActionBarHelper.getThemeId(this);
	ActionBar actionBar = getSupportActionBar();
	if (actionBar != null) {
	  ActionBarHelper.setupActionBar(actionBar, false, themeHelper.getStyle(this, "list"));
	  ActionBarHelper.applyTheme(this, actionBar, themeIndex);
	}
	feedUrl = getString(feedUrlResId);
	// Entries whose link equals this feed's URL; the cursor is released in onDestroy through
	// changeCursor(null).
	Cursor cursor = getContentResolver().query(EntriesContract.LIST_CONTENT_URI, null, "link=?", new String[] {feedUrl}, null);
	setListAdapter(new VideoListAdapter(this, cursor, getListView(), R.layout.youtube_list_row));
	pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
	// The pull listener calls refresh(true), and the loader's onRefreshFinished then ends the
	// pull.
	pullRefreshList.setOnRefreshListener(createRefreshListener());
	ActivityTracker.setupAds(this, (LinearLayout) findViewById(R.id.contentLayout), AdPosition.NONE, false);
	AnalyticsHelper.trackActivity(this);
	// Not forced, so a feed fetched within REFRESH_INTERVAL is not downloaded again, yet
	// onRefreshFinished still runs.
	refresh(false);
  }

  /** Fetches the feed again, unless a fetch is running; unless forced, only when it is due. */
  void refresh(boolean force) {
	// A pending or running loader makes this a no-op, so a forced pull during a fetch is dropped;
	// a new task is made each time because an AsyncTask can execute only once.
	if (loader != null && loader.getStatus() != AsyncTask.Status.FINISHED)
	  return;
	loader = new YouTubeFeedLoader(this, force);
	loader.execute(feedUrl);
  }

  void onRefreshFinished(boolean ok) {
	// Runs after every load, forced or not, including the one started in onCreate.
	pullRefreshList.onRefreshComplete();
	if (!ok)
	  Toast.makeText(this, R.string.youtube_feed_error, Toast.LENGTH_LONG).show();
  }

  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
	// the pull header has no entry
	Cursor entry = (Cursor) l.getItemAtPosition(position);
	if (entry != null) {
	  // getColumnIndexOrThrow throws if the cursor has no video_id column.
	  String videoId = entry.getString(entry.getColumnIndexOrThrow("video_id"));
	  // The video id fills the youtube_video_url format string, which is opened with ACTION_VIEW.
	  startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.youtube_video_url, videoId))));
	}
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
	ActionBarHelper.inflateCommonMenu(getSupportMenuInflater(), menu, false);
	return super.onCreateOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
	return ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onStart() {
	super.onStart();
	ActivityTracker.onStart(this);
	ActionBarHelper.updateTheme(getSupportActionBar(), themeIndex);
  }

  @Override
  protected void onResume() {
	super.onResume();
	ActivityTracker.onResume(this);
  }

  @Override
  protected void onPause() {
	// Tracker calls come before super in pause, stop, back and destroy, and after super in start
	// and resume.
	ActivityTracker.onPause(this);
	super.onPause();
  }

  @Override
  protected void onStop() {
	ActivityTracker.onStop(this);
	super.onStop();
  }

  @Override
  public void onBackPressed() {
	ActivityTracker.onBackPressed(this);
	super.onBackPressed();
  }

  @Override
  protected void onDestroy() {
	ActivityTracker.onDestroy(this);
	// After cancel, onPostExecute is not called, so onRefreshFinished never reaches a destroyed
	// screen.
	if (loader != null)
	  loader.cancel(true);
	((CursorAdapter) getListAdapter()).changeCursor(null);
	super.onDestroy();
  }
}
