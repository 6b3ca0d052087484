/*
 * Shows a radio playlist in a list with play, pause, stop, previous, next, shuffle and repeat
 * controls; playback itself runs in AudioService, which the activity binds in onStart and drives
 * with intents. The playlist is either built directly from resource arrays or obtained through
 * Radio12638_PlaylistManager. That service is started with LOAD, EXPAND or SAVE intents, passes
 * the Playlist object through its static current-playlist slot, and replies with broadcasts that
 * PlaylistManagerReceiver turns into a new adapter list and a synced service playlist.
 * AudioServiceReceiver applies state, position and now-playing broadcasts to the title, time, seek
 * bar and play/pause buttons, but only while the service plays this screen's list. A context-menu
 * entry stores trackInfoItem and shows a progress dialog whose preparation starts a lookup task;
 * dialog 2 lays out the fetched trackInfo fields, which survive recreation through the saved
 * instance state.
 */
package com.mivorio.dev128364.app130095;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Acts as the click listener for the play, pause and stop buttons wired in onCreate; prev, next
 * and the shuffle and repeat boxes are dispatched by id in the same onClick.
 */
public class Radio12638 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Created once in the static block and read in onCreate to pick the action bar style for the
	 * "list" screen.
	 */
	private static StyleHelper styleHelper;
	static boolean useCache; // handed to the service by Radio12638_AudioServiceConnection
	/**
	 * Set when the framework asks for a non-configuration instance and cleared again on every
	 * onPause.
	 */
	private boolean retainingConfig;
	/**
	 * Holds the list view's own saved state between onRestoreInstanceState and onResume, where it
	 * is applied once and then cleared so later resumes do not jump back to it.
	 */
	private Parcelable listState;
	private ImageButton stopButton;
	private ImageButton pauseButton;
	private ImageButton playButton;
	/**
	 * Looked up lazily by setCurrentTime; it also carries the progressTimer callbacks posted by
	 * updateNowPlaying.
	 */
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	SeekBar seekBar;
	/**
	 * These flags gate both the entries added in onCreateContextMenu and the actions in
	 * onContextItemSelected; with the values set here, share is the only sound/share entry
	 * offered, and shareMenuEnabled false removes the share action from the options menu.
	 */
	private boolean ringtoneEnabled = false;
	private boolean notificationSoundEnabled = false;
	private boolean alarmSoundEnabled = false;
	private boolean shareEnabled = true;
	private boolean shareMenuEnabled = false;
	private SetRingtoneReceiver setRingtoneReceiver;
	private AudioServiceReceiver audioServiceBroadcastReceiver;
	private PlaylistManagerReceiver playlistManagerReceiver;
	Playlist playlist;
	/**
	 * Added to every list position to get a playlist index, and subtracted when scrolling to the
	 * current track; it is never assigned here, so positions and indexes are equal.
	 */
	private int playlistOffset;
	/**
	 * Decides the playlist path in onCreate and onRestart: true means the list comes from the
	 * playlist manager; false means it is built directly from resource arrays.
	 */
	private boolean playlistExpandable;
	private Cancellable playlistLoadTask;
	/**
	 * Drives the blinking of the time text through Radio12638_VisibilityBlinker; it is started for
	 * the Paused state and stopped for Preparing, Playing and Stopped.
	 */
	RepeatingTask positionTimer;
	private final Handler mHandler = new Handler();
	/**
	 * Posted on currentTimeView one second ahead by updateNowPlaying while the service is playing.
	 */
	Runnable progressTimer;
	/**
	 * Kept only when needRefreshAction is set; it is null until onCreateOptionsMenu runs, which is
	 * why a spinner request can be deferred through progressPending.
	 */
	private MenuItem refreshMenuItem;
	/**
	 * True when a spinner was requested before the refresh menu item existed; onCreateOptionsMenu
	 * applies it, and the flag is saved across recreation.
	 */
	private boolean progressPending;
	private boolean needRefreshAction;
	/**
	 * When true, the next refreshListView may start track 0 and then clears the flag; onCreate
	 * resets it to false.
	 */
	boolean pendingPlaylistSync;
	boolean timeHidden; // blink phase of the time text
	
	/**
	 * Both timers are built once per activity instance, so start and stop calls always act on the
	 * same blinker and the same progress runnable.
	 */
	public Radio12638 () {
		this.positionTimer = new RepeatingTask(new Radio12638_VisibilityBlinker(this));
		this.progressTimer = new Radio12638_ProgressUpdater(this);
	}
	
	/**
	 * Overwritten on each onStart from PodcastPreferences.getDefaultPlayMode.
	 */
	private PlayMode playbackSource = PlayMode.STREAM;
	
	/**
	 * Set to false in onStop after the cache connection is unbound; onStart binds again only while
	 * it is false.
	 */
	boolean cacheServiceBound;
	/**
	 * A null value is treated as "not connected" throughout, and most service calls here are
	 * guarded by a null check or by isPlayingThisPlaylist.
	 */
	AudioService audioService;
	AudioCacheService audioCacheService;
	
	private ServiceConnection audioServiceConnection = new Radio12638_AudioServiceConnection(this);
	private ServiceConnection cacheServiceConnection = new Radio12638_AudioCacheServiceConnection(this);
	
	/**
	 * Created on first use by showToast and reused, so a new message replaces the visible text
	 * instead of queuing another toast.
	 */
	private Toast statusToast = null;
	boolean serviceBound = false;
	/**
	 * Marks that bindService was called but no connection may have arrived yet; it stops onStart
	 * from binding twice and makes onStop unbind even before the connection is up.
	 */
	private boolean bindRequested = false;
	
	/**
	 * The last title text; it is saved in onSaveInstanceState and shown again in onCreate after
	 * recreation.
	 */
	String statusText;
	String trackInfoTitle;
	String trackInfoArtist;
	String trackInfoAlbum;
	String trackInfoYear;
	String trackInfoDescription;
	String trackInfoShoutcast;
	/**
	 * The item whose details are being fetched; saved as "GettingTrackInfo" so a recreated
	 * activity knows a lookup was in progress.
	 */
	AudioItem trackInfoItem;
	Cancellable trackInfoTask;
	/**
	 * True while the details dialog is meant to be visible; it controls dialog 2's field layout
	 * and whether its scroll offset is saved.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Scroll offset of the details dialog, captured only while that dialog is showing.
	 */
	int trackInfoScrollY;
	
	CacheStore pendingLoader;
	
	/**
	 * Shows the indeterminate spinner in place of the refresh item, or records the request when
	 * the options menu has not been built yet.
	 */
	private void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressPending = false;
		} else {
			progressPending = true;
		}	
	}
	
	/**
	 * Clears progressPending as well, so a pending spinner request is dropped, not applied later.
	 */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressPending = false;
	}
	
	/** Cancels the playlist task, as onStop does; called when the cache service goes away. */
	void cancelAllTasks() {
		if (this.playlistLoadTask != null) {
			this.playlistLoadTask.cancel(true);
			this.playlistLoadTask = null;
		}
	}
	
	/** Drops the track-info task, cancelling it if it still runs. */
	void cancelGetTrackInfoTask() {
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
	}
	
	/** The lookup for trackInfoItem is over, so a restart must not start it again. */
	void clearTrackInfoItem() {
		this.trackInfoItem = null;
	}
	
	/** New track info is shown from its top. */
	void resetTrackInfoScroll() {
		this.trackInfoScrollY = 0;
	}
	
	/**
	 * -1 means the theme has not been resolved; onCreate resolves it once through
	 * ActionBarHelper.getThemeId.
	 */
	int themeStyle = -1;
	
	boolean busy = false;
	
	private Intent createShareIntent() {
		String description = "";
		if (this.audioService != null && this.audioService.isActive()) {
			final String nowPlaying = this.audioService.getNowPlayingText();
			// The no_track placeholder is not a real title, so it is not shared.
			if (nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(this.getString(R.string.no_track))) {
				description = this.getString(R.string.listening_to, nowPlaying);
			}
			final AudioItem currentItem = this.audioService.getCurrentItem();
			if (currentItem != null && currentItem.isRemote()) {
				if (description.length() > 0) {
					description = description + " ";
				}
				description = description + currentItem.getUri();
			}
		}
		else if (this.playlist != null && this.playlist.getCurrentIndex() != -1) {
			description = this.getItemDescription(this.playlist.getCurrentItem());
		}
		String shareText;
		if (description.length() == 0) {
			shareText = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeStyle));
		}
		else {
			shareText = description;
		}
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}
	
	/**
	 * Formats a title with its details, then wraps the result in the listening_to string. Title
	 * "Song" with artist "A" and year "1999" gives "Song (A, 1999)"; album alone gives "Song (B)".
	 * If the title is empty, the item's URI is used with no details at all, and a null item gives
	 * listening_to("").
	 */
	private String getItemDescription(final AudioItem audioItem) {
		String result = "";
		if (audioItem != null) {
			result = audioItem.getTitle();
			if (result != null && result.length() > 0) {
				final String artist = audioItem.getArtist();
				final String album = audioItem.getAlbum();
				final String year = audioItem.getDate();
				boolean hasArtist = artist != null && artist.length() > 0;
				boolean hasAlbum = album != null && album.length() > 0;
				boolean hasYear = year != null && year.length() > 0;
				if (hasArtist || hasAlbum || hasYear) {
					String text = result + " (";
					if (hasArtist) {
						String withArtist = text + artist;
						if (hasAlbum) {
							withArtist = withArtist + ", " + album;
						}
						if (hasYear) {
							withArtist = withArtist + ", " + year;
						}
						text = withArtist;
					}
					else if (hasAlbum) {
						String withAlbum = text + album;
						if (hasYear) {
							withAlbum = withAlbum + ", " + year;
						}
						text = withAlbum;
					}
					else if (hasYear) {
						text = text + year;
					}
					result = text + ")";
				}
				// The URI is appended only for remote items, after a space.
				if (audioItem.isRemote()) {
					if (result.length() > 0) {
						result += " ";
					}
					result += audioItem.getUri();
				}
			}
			else {
				final String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0) {
					result = audioItem.getUri();
				}
				else {
					result = "";
				}
			}
		}
		return this.getString(R.string.listening_to, result);
	}
	
	/**
	 * Checks, in order, that external storage is mounted, that a playlist exists, that the index
	 * is valid, that the item is not a live stream, and that type 1 (ringtone) is only used on a
	 * device with telephony. Each failure shows a long toast. Otherwise SetRingtoneService
	 * receives the item, the playlist folder and the type, and reports back to
	 * SetRingtoneReceiver.
	 */
	private void setAsSound(final int position, final int ringtoneType) {
		if ("mounted".equals(Environment.getExternalStorageState())) {
			if (this.playlist != null) {
				AudioItem item;
				if (this.playlist.isValidIndex(position)) {
					item = this.playlist.getItem(position);
				}
				else {
					item = null;
				}
				if (item != null) {
					if (item.getTrackType().isLiveStream()) {
						Toast.makeText(this, this.getString(R.string.unable_to_set_live_stream, this.getRingtoneTypeName(ringtoneType)), 1).show();
					}
					else if (!this.hasTelephony() && ringtoneType == 1) {
						Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, 1).show();
					}
					else {
						final Intent intent = new Intent(this, SetRingtoneService.class);
						intent.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.AUDIO_ITEM", item);
						intent.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.AUDIO_FOLDER", this.playlist.getFolder());
						intent.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
						this.startService(intent);
					}
				}
				else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
				}
			}
			else {
				Toast.makeText(this, R.string.error_no_playlist, 1).show();
			}
		}
		else {
			Toast.makeText(this, this.getString(R.string.unable_to_set_no_external_storage, this.getRingtoneTypeName(ringtoneType)), 1).show();
		}
	}
	
	/**
	 * maxAge is the maximum age in ms passed to the playlist manager. Callers here pass 0 or
	 * 86,400,000 (24 × 60 × 60 × 1000, one day).
	 */
	private void loadPlaylist(final long maxAge) {
		// The manager replies with PLAYLIST_LOADED, or with PLAYLIST_NOT_LOADED, which makes
		// PlaylistManagerReceiver expand the playlist from resources instead.
		final Intent intent = new Intent("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.action.LOAD", null, this, Radio12638_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", "Radio12638_playlist.json");
		intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		this.startService(intent);
	}
	
	/**
	 * Creates the adapter on the first call and only swaps its playlist afterwards, so the list
	 * view keeps a single adapter. Each call restores the scroll position saved by
	 * savePlaybackState.
	 */
	void refreshListView(final ListView listView) {
		if (listView != null) {
			if (this.getListAdapter() == null) {
				this.setListAdapter(new PlaylistAdapter(this, this.playlist, R.layout.audio_list_row_radio12638));
			}
			else {
				final PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(this.playlist);
				}
			}
			final SharedPreferences preferences = this.getPreferences(0);
			if (preferences != null) {
				final int index = preferences.getInt("listIndex", 0);
				final int top = preferences.getInt("listTop", 0);
				// listIndex and listTop place the saved first row at the saved pixel offset; with
				// no saved values both default to 0, which means the top of the list.
				this.getListView().setSelectionFromTop(index, top);
			}
			if (this.pendingPlaylistSync && this.playlist != null && this.audioService != null) {
				final boolean sameList = this.playlist.isSameList(this.audioService.getPlaylist());
				// Playback starts at track 0 only if the service is stopped, or is paused on a
				// different list; a service that is playing, or paused on this list, is left
				// alone.
				if (this.audioService.isStopped() || (this.audioService.isPaused() && !sameList)) {
					this.playTrack(0);
				}
				this.pendingPlaylistSync = false;
			}
		}
	}
	
	/**
	 * The shuffle mode is set on this screen's playlist and on the service's playlist separately,
	 * since they can be different objects. The mode is then stored by enum name under
	 * PLAYLIST_MODE, and a non-empty message is shown as a toast.
	 */
	private void setPlaylistMode(final ShuffleMode shuffleMode, final String message) {
		if (this.playlist != null) {
			this.playlist.setShuffleMode(shuffleMode);
		}
		Playlist servicePlaylist;
		if (this.audioService != null) {
			servicePlaylist = this.audioService.getPlaylist();
		}
		else {
			servicePlaylist = null;
		}
		if (servicePlaylist != null) {
			servicePlaylist.setShuffleMode(shuffleMode);
		}
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev128364.app130095.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			if (edit != null) {
				edit.putString("PLAYLIST_MODE", shuffleMode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}
	
	/**
	 * Applies the repeat mode to the service and to this screen's playlist, stores its enum name
	 * under REPEAT_MODE, and shows the message if one is given; null is passed from the options
	 * menu to stay silent.
	 */
	private void setRepeatMode(final RepeatMode repeatMode, final String message) {
		if (this.audioService != null) {
			this.audioService.setRepeatMode(repeatMode);
		}
		if (this.playlist != null) {
			this.playlist.setRepeatMode(repeatMode);
		}
		final SharedPreferences sharedPreferences = this.getSharedPreferences("com.mivorio.dev128364.app130095.AudioActivity", Context.MODE_PRIVATE);
		if (sharedPreferences != null) {
			final SharedPreferences.Editor edit = sharedPreferences.edit();
			if (edit != null) {
				edit.putString("REPEAT_MODE", repeatMode.name());
				edit.commit();
			}
		}
		if (message != null && message.length() > 0) {
			this.showToast(message);
		}
	}
	
	/**
	 * Empty or null messages show nothing; the reused toast uses duration 0, the short length.
	 */
	private void showToast(final String message) {
		if (message != null && message.length() > 0) {
			if (this.statusToast == null) {
				this.statusToast = Toast.makeText(this, "", 0);
			}
			if (this.statusToast != null) {
				this.statusToast.setText(message);
				this.statusToast.show();
			}
		}
	}
	
	/**
	 * Pause is shown only when isPlaying is true and the service plays this screen's playlist;
	 * otherwise play is shown. 8 is View.GONE and 0 is View.VISIBLE, so exactly one of the two
	 * buttons is visible.
	 */
	void updatePlayPauseButtons(final boolean isPlaying) {
		final boolean showPause = isPlaying && this.isPlayingThisPlaylist();
		if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			if (showPause) {
				this.playButton.setVisibility(View.GONE);
			}
			else {
				this.playButton.setVisibility(View.VISIBLE);
			}
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			if (showPause) {
				this.pauseButton.setVisibility(View.VISIBLE);
			}
			else {
				this.pauseButton.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * position is a playlist index. The list adapter must already be set, as getItem is called on
	 * it directly. Nothing is started while the service is unbound or the item is null.
	 */
	void playTrack(final int position) {
		if (this.playlist != null) {
			this.playlist.setCurrentIndex(position);
		}
		if (this.getListAdapter().getItem(position) != null && this.audioService != null) {
			this.audioService.setPlaylist(this.playlist);
			this.audioService.setPlayerType(3);
			this.audioService.setAutoAdvance(false);
			final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
			intent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", position);
			this.startService(intent);
			// Clearing the cached view makes the next updateNowPlaying look it up again and reload
			// the title from the service.
			this.trackTitleView = null;
			// A first play before the service is bound binds with the same intent; bindRequested
			// then stops onStart from binding again and makes onStop unbind.
			if (!this.serviceBound) {
				this.bindRequested = true;
				this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
			else {
				this.updateNowPlaying();
			}
		}
	}
	
	/**
	 * Looks the view up lazily and does nothing when the layout has no time view.
	 */
	void setCurrentTime(final String text) {
		if (this.currentTimeView == null) {
			this.currentTimeView = (TextView)this.findViewById(R.id.time_current);
		}
		if (this.currentTimeView != null) {
			this.currentTimeView.setText(text);
		}
	}
	
	/**
	 * Maps the ringtone type codes used by setAsSound (1 ringtone, 2 notification, 4 alarm) to
	 * display names; any other value throws IllegalArgumentException.
	 */
	private String getRingtoneTypeName(final int type) {
		switch (type) {
			default: {
				throw new IllegalArgumentException("Invalid type: " + type);
			}
			case 1: {
				return this.getString(R.string.ringtone);
			}
			case 2: {
				return this.getString(R.string.notification_sound);
			}
			case 4: {
				return this.getString(R.string.alarm_sound);
			}
		}
	}
	
	/**
	 * The text is stored even when the view is missing, so onSaveInstanceState can still keep it.
	 */
	void setTrackTitle(final String statusText) {
		this.statusText = statusText;
		if (this.trackTitleView == null) {
			this.trackTitleView = (TextView)this.findViewById(R.id.track_title);
		}
		if (this.trackTitleView != null) {
			this.trackTitleView.setText(statusText);
		}
	}
	
	/** Stops blinking the position display and leaves it visible. */
	void stopTimeBlink() {
		// Both must exist; afterwards the time text is left visible whatever blink phase the timer
		// stopped in.
		if (this.positionTimer != null && this.currentTimeView != null) {
			this.positionTimer.stop();
			this.currentTimeView.setVisibility(View.VISIBLE);
		}
	}
	
	/** Starts blinking the position display, as shown while paused. */
	void startTimeBlink() {
		if (this.positionTimer != null) {
			this.positionTimer.start();
		}
	}
	
	/**
	 * Sets the seek bar to 0 and the time text to "0:00", looking the seek bar up if onStop
	 * cleared it.
	 */
	void resetProgress() {
		if (this.seekBar == null) {
			this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
		}
		if (this.seekBar != null) {
			this.seekBar.setProgress(0);
		}
		this.setCurrentTime("0:00");
	}
	
	/**
	 * False when the cache service is not bound or the URI is null or empty; otherwise it checks
	 * that a file exists at the path the cache service assigns to the URI.
	 */
	boolean isFileCached(final String uri) {
		return this.audioCacheService != null && uri != null && uri.length() > 0 && new File(this.audioCacheService.getFilePath(uri)).exists();
	}
	
	/** Hands a loaded playlist to the audio service, keeping the track the service is on. */
	void syncServicePlaylist(final Playlist newPlaylist) {
		if (this.audioService != null && newPlaylist != null) {
			final Playlist current = this.audioService.getPlaylist();
			if (current != null) {
				// When the service already holds this screen's own playlist object, the index
				// search is skipped; only the state is copied.
				if (!current.isIdentical(this.playlist)) {
					if (!current.isSameList(newPlaylist)) {
						return;
					}
					int index = current.getCurrentIndex();
					if (index == -1 || !AudioItem.isSameTrack(current.getItem(index), this.audioService.getCurrentItem())) {
						final AudioItem currentItem = this.audioService.getCurrentItem();
						if (currentItem != null) {
							index = newPlaylist.indexOf(currentItem);
							if (index == -1) {
								index = newPlaylist.indexOfUri(currentItem.getUri());
							}
						}
						else {
							index = -1;
						}
					}
					if (newPlaylist.isValidIndex(index)) {
						newPlaylist.setCurrentIndex(index);
					}
				}
				newPlaylist.setPlaybackState(this.audioService.getPlaybackState());
			}
			this.audioService.setPlaylist(newPlaylist);
			this.audioService.setPlayerType(3);
		}
	}
	
	/**
	 * Builds an empty named playlist with the current shuffle mode and repeat off, and places it
	 * in the manager's static slot. The intent then sends the resource array ids; the manager
	 * fills the playlist from them, saves it to the JSON file, and replies with PLAYLIST_EXPANDED,
	 * which hides the spinner again.
	 */
	final void expandPlaylist() {
		final Intent intent = new Intent("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.action.EXPAND", null, this.getApplicationContext(), Radio12638_PlaylistManager.class);
		final Playlist newPlaylist = new PlaylistBuilder(this).setName("Radio12638/radio_playlist_130095_128364_12638").setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
		if (newPlaylist != null) {
			Radio12638_PlaylistManager.setCurrentPlaylist(newPlaylist);
			intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILES_RES_ID", R.array.Radio12638_track_files);
			intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio12638_track_titles);
			intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio12638_track_descriptions);
			intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio12638_track_types);
			intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", "Radio12638_playlist.json");
			intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			this.startService(intent);
			this.showRefreshProgress();
		}
		else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, 1).show();
			this.refreshListView(this.getListView());
		}
	}
	
	/**
	 * Prefers this screen's playlist, then the service, and falls back to SEQUENTIAL when neither
	 * exists. expandPlaylist calls it before the playlist is replaced, so the old mode carries
	 * over.
	 */
	final ShuffleMode getPlaylistMode() {
		ShuffleMode mode = null;
		if (mode == null) {
			if (this.playlist != null) {
				mode = this.playlist.getShuffleMode();
			}
			else if (this.audioService != null) {
				mode = this.audioService.getShuffleMode();
			}
			else {
				mode = ShuffleMode.SEQUENTIAL;
			}
		}
		return mode;
	}
	
	/**
	 * Saves the list scroll position as the first visible row and that row's top offset, which is
	 * negative when the row is partly scrolled off (for example row 12 at -30 px). It also saves
	 * the playlist's playback state name and current index.
	 */
	private void savePlaybackState() {
		final int firstVisiblePosition = this.getListView().getFirstVisiblePosition();
		final View child = this.getListView().getChildAt(0);
		int top;
		if (child == null) {
			top = 0;
		}
		else {
			top = child.getTop();
		}
		final SharedPreferences preferences = this.getPreferences(0);
		if (preferences != null) {
			final SharedPreferences.Editor edit = preferences.edit();
			if (edit != null) {
				edit.putInt("listIndex", firstVisiblePosition);
				edit.putInt("listTop", top);
				if (this.playlist != null) {
					edit.putString("playerState", this.playlist.getPlaybackState().name());
					edit.putInt("currentTrack", this.playlist.getCurrentIndex());
				}
				edit.commit();
			}
		}
	}
	
	/**
	 * True whenever the bound service holds a list equal to this one, whether it is playing,
	 * paused or stopped.
	 */
	final boolean isPlayingThisPlaylist() {
		boolean playing = false;
		if (this.audioService != null && this.playlist != null && this.playlist.isSameList(this.audioService.getPlaylist())) {
			playing = true;
		}
		return playing;
	}
	
	/**
	 * "phone" is the telephony service name, and a phone type of 0 means no radio; a missing
	 * manager is counted as telephony.
	 */
	private boolean hasTelephony() {
		final TelephonyManager telephonyManager = (TelephonyManager)this.getSystemService("phone");
		return telephonyManager == null || telephonyManager.getPhoneType() != 0;
	}
	
	/**
	 * Does nothing unless the service plays this screen's list. The title is reloaded only when
	 * the title view is not cached, that is after playTrack or onStop cleared it; otherwise
	 * broadcasts keep it current. A position of -1 shows "0:00".
	 */
	final void updateNowPlaying() {
		if (this.audioService != null && this.isPlayingThisPlaylist()) {
			if (this.audioService.isActive()) {
				if (this.trackTitleView == null) {
					this.setTrackTitle(this.audioService.getNowPlayingText());
				}
				final int position = this.audioService.getCurrentPosition();
				if (position != -1) {
					this.setCurrentTime(TimeFormatter.formatTime(position));
				}
				else {
					this.setCurrentTime("0:00");
				}
				if (this.seekBar == null) {
					this.seekBar = (SeekBar)this.findViewById(R.id.seekbar);
				}
				if (this.seekBar != null) {
					// Positions are in ms; a live stream has no duration and leaves the bar empty.
					this.seekBar.setMax(this.audioService.getDuration());
				}
				if (this.audioService.isPlaying() && this.currentTimeView != null) {
					// progressTimer runs one second later and only while playing; a paused or
					// stopped service schedules nothing. A pending run is replaced, not added to.
					this.currentTimeView.removeCallbacks(this.progressTimer);
					this.currentTimeView.postDelayed(this.progressTimer, 1000L);
				}
			}
			else {
				this.setCurrentTime("0:00");
			}
			this.updatePlayPauseButtons(this.audioService.isPlaying());
		}
	}
	
	/**
	 * The playlist travels through the manager's static slot, not through the intent. The
	 * resulting PLAYLIST_SAVED broadcast is ignored by PlaylistManagerReceiver.
	 */
	final void savePlaylist() {
		final Intent intent = new Intent("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.action.SAVE", null, this, Radio12638_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", "Radio12638_playlist.json");
		Radio12638_PlaylistManager.setCurrentPlaylist(this.playlist);
		this.startService(intent);
	}
	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Play hands this screen's playlist to the service and starts the current index, or 0 when
	 * there is no playlist. Pause and stop only send the matching service action. Prev and next
	 * move the service when it plays this list; otherwise they move only the local current index,
	 * and the adapter redraws its highlight.
	 */
	public void onClick(final View view) {
		if (view != null) {
			final int id = view.getId();
			if (id == R.id.play) {
				if (this.audioService != null) {
					this.audioService.setPlaylist(this.playlist);
					this.audioService.setPlayerType(3);
					final Intent intent = new Intent(this.audioService.getPlayAction(), null, this, this.audioService.getClass());
					// A current index of -1 is passed on unchanged; 0 is used only when there is
					// no playlist at all.
					intent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", (this.playlist != null) ? this.playlist.getCurrentIndex() : 0);
					intent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 3);
					this.startService(intent);
				}
			}
			else if (id == R.id.pause) {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
				}
			}
			else if (id == R.id.stop) {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
			}
			else if (id == R.id.prev) {
				if (this.isPlayingThisPlaylist()) {
					this.startService(new Intent(this.audioService.getPreviousAction(), null, this, this.audioService.getClass()));
				}
				else if (this.playlist != null) {
					this.playlist.previous();
					final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, 1).show();
				}
			}
			else if (id == R.id.next) {
				if (this.isPlayingThisPlaylist()) {
					this.startService(new Intent(this.audioService.getNextAction(), null, this, this.audioService.getClass()));
				}
				else if (this.playlist != null) {
					this.playlist.next(AdvanceMode.MANUAL);
					final BaseAdapter baseAdapter2 = (BaseAdapter)this.getListAdapter();
					if (baseAdapter2 != null) {
						baseAdapter2.notifyDataSetChanged();
					}
				}
				else {
					Toast.makeText(this, R.string.error_no_playlist, 1).show();
				}
			}
			else if (id == R.id.indicator_shuffle_box) {
				// Toggles between the two modes and shows a toast naming the new state.
				if (this.getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
					this.setPlaylistMode(ShuffleMode.SHUFFLE, this.getString(R.string.audio_shuffle_is_on));
				}
				else {
					this.setPlaylistMode(ShuffleMode.SEQUENTIAL, this.getString(R.string.audio_shuffle_is_off));
				}
			}
			else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF → ONE_TRACK → ALL_TRACKS → OFF, reading the present mode from the
				// service, or treating it as OFF when unbound.
				final RepeatMode repeatMode = (this.audioService != null) ? this.audioService.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
					case OFF: {
						this.setRepeatMode(RepeatMode.ONE_TRACK, this.getString(R.string.repeating_current_song));
						break;
					}
					case ONE_TRACK: {
						this.setRepeatMode(RepeatMode.ALL_TRACKS, this.getString(R.string.repeating_all_songs));
						break;
					}
					case ALL_TRACKS: {
						this.setRepeatMode(RepeatMode.OFF, this.getString(R.string.repeat_is_off));
						break;
					}
					default: {
						break;
					}
				}
			}
		}
	}
	
	/**
	 * The menu item id is the list position stored by onCreateContextMenu, so playlistOffset is
	 * added back to get the playlist index. The group id selects the action. An id of -1 or an
	 * unmatched group goes to the superclass, and every matched group returns true.
	 */
	public boolean onContextItemSelected(final android.view.MenuItem menuItem) {
		final int itemId = menuItem.getItemId();
		boolean handled;
		if (itemId != -1) {
			final int index = this.playlistOffset + itemId;
			switch (menuItem.getGroupId()) {
				case 1: {
					if (this.ringtoneEnabled) {
						// Groups 1, 2 and 3 map to ringtone types 1, 2 and 4, and each also checks
						// its enabling flag again.
						this.setAsSound(index, 1);
					}
					break;
				}
				case 2: {
					if (this.notificationSoundEnabled) {
						this.setAsSound(index, 2);
					}
					break;
				}
				case 3: {
					if (this.alarmSoundEnabled) {
						this.setAsSound(index, 4);
					}
					break;
				}
				case 4: {
					if (this.shareEnabled) {
						// Shares the chosen item's description; the action bar title is used if
						// that description is empty.
						Intent intent = null;
						if (this.playlist != null) {
							final AudioItem item = this.playlist.getItem(index);
							if (item != null) {
								String itemDescription = this.getItemDescription(item);
								if (itemDescription.length() == 0) {
									itemDescription = this.getString(R.string.listening_to, ActionBarHelper.getTitle(this, this.themeStyle));
								}
								intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, itemDescription);
							}
							else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, 1).show();
							}
						}
						else {
							Toast.makeText(this, R.string.error_no_playlist, 1).show();
						}
						if (intent != null) {
							this.startActivity(intent);
						}
					}
					break;
				}
				case 6: {
					if (this.playlist != null) {
						final AudioItem item = this.playlist.getItem(index);
						if (item != null) {
							item.getTrackType().isLiveStream();
							// Stores the item and shows progress dialog 3; onPrepareDialog for
							// that dialog starts the actual lookup.
							this.trackInfoItem = item;
							this.showDialog(3);
						}
					}
					break;
				}
				case 11: {
					if (this.playlist != null) {
						final AudioItem item = this.playlist.getItem(index);
						// Downloads apply only to remote, non-live items. Group 11 asks for
						// autoplay after download and group 12 does not. When the cache service is
						// unbound, the same request goes out as a DOWNLOAD intent.
						if (item != null && item.isRemote() && !item.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.queueDownload(item.getUri(), false, true);
							}
							else {
								final Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", item.getUri());
								intent.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", true);
								this.startService(intent);
							}
						}
					}
					break;
				}
				case 12: {
					if (this.playlist != null) {
						final AudioItem item = this.playlist.getItem(index);
						if (item != null && item.isRemote() && !item.getTrackType().isLiveStream()) {
							if (this.audioCacheService != null) {
								this.audioCacheService.queueDownload(item.getUri(), false, false);
							}
							else {
								final Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", item.getUri());
								intent.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false);
								this.startService(intent);
							}
						}
					}
					break;
				}
				case 13: {
					// Cancelling needs the bound cache service; there is no intent fallback here.
					if (this.playlist != null && this.audioCacheService != null) {
						final AudioItem item = this.playlist.getItem(index);
						if (item != null) {
							this.audioCacheService.cancelDownload(item.getUri());
						}
					}
					break;
				}
				case 14: {
					this.playTrack(index);
					break;
				}
				case 15: {
					this.playTrack(index);
					break;
				}
				case 16: {
					// Pause (16) and stop (17) act only when the chosen row is the current track
					// of the list the service is playing.
					if (this.audioService != null && this.playlist != null && this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						this.audioService.setPlayerType(3);
						this.audioService.setAutoAdvance(false);
						this.startService(new Intent(this.audioService.getPauseAction(), null, this, this.audioService.getClass()));
					}
					break;
				}
				case 17: {
					if (this.audioService != null && this.playlist != null && this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
						this.audioService.setPlayerType(3);
						this.audioService.setAutoAdvance(false);
						this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
					}
					break;
				}
				case 18: {
					if (this.audioService != null && this.playlist != null) {
						boolean changed;
						// Resets the saved progress to 0. For the current track, the service also
						// seeks to 0; for other tracks, only the cache's stored progress is reset,
						// and nothing changes if the cache service is unbound.
						if (this.playlist.isSameList(this.audioService.getPlaylist()) && this.playlist.isCurrentIndex(index)) {
							this.audioService.setPlayerType(3);
							this.audioService.setAutoAdvance(false);
							this.audioService.seekTo(0);
							if (this.audioCacheService != null) {
								this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
							}
							changed = true;
						}
						else if (this.audioCacheService != null) {
							this.audioCacheService.setProgress(this.playlist.getItemUri(index), 0);
							changed = true;
						}
						else {
							changed = false;
						}
						if (changed) {
							final BaseAdapter baseAdapter = (BaseAdapter)this.getListAdapter();
							if (baseAdapter != null) {
								baseAdapter.notifyDataSetChanged();
							}
						}
					}
					break;
				}
				case 19: {
					if (this.playlist != null) {
						final AudioItem item = this.playlist.getItem(index);
						if (item != null) {
							// Deletes the cached audio directly, or through a DELETE intent when
							// the cache service is unbound.
							if (this.audioCacheService != null) {
								this.audioCacheService.deleteAudio(item.getUri());
							}
							else {
								final Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DELETE", null, this.getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", item.getUri());
								this.startService(intent);
							}
						}
					}
					break;
				}
				default: {
					return super.onContextItemSelected(menuItem);
				}
			}
			handled = true;
		}
		else {
			handled = super.onContextItemSelected(menuItem);
		}
		return handled;
	}
	
	/**
	 * Inflates the radio controls into the stub, wires the buttons, and applies the theme. It then
	 * registers the list for context menus and restores track-info and title state from the
	 * bundle. Finally it chooses how the playlist arrives: a manager load, a direct build, or
	 * waiting for a load already running.
	 */
	public void onCreate(final Bundle bundle) {
		super.onCreate(bundle);
		this.setContentView(R.layout.audio_list);
		final ViewStub viewStub = (ViewStub)this.findViewById(R.id.music_controls);
		if (viewStub != null) {
			viewStub.setLayoutResource(R.layout.radio_controls);
			// NO_ID lets the inflated controls keep the ids from their own layout, so
			// findViewById(R.id.play) and the other lookups still find them.
			viewStub.setInflatedId(View.NO_ID);
			final View inflate = viewStub.inflate();
			if (inflate == null) {
				viewStub.setVisibility(View.GONE);
			}
			else {
				final TextView textView = (TextView)inflate.findViewById(R.id.track_title);
				if (textView != null) {
					// A failed colour parse keeps the layout's default text colour.
					try {
						textView.setTextColor(ColorParser.parseColor("#bebebe"));
					}
					catch (IllegalArgumentException ex) {}
				}
			}
		}
		if (this.playButton == null) {
			this.playButton = (ImageButton)this.findViewById(R.id.play);
		}
		if (this.playButton != null) {
			this.playButton.setOnClickListener(this);
		}
		if (this.pauseButton == null) {
			this.pauseButton = (ImageButton)this.findViewById(R.id.pause);
		}
		if (this.pauseButton != null) {
			this.pauseButton.setOnClickListener(this);
		}
		if (this.stopButton == null) {
			this.stopButton = (ImageButton)this.findViewById(R.id.stop);
		}
		if (this.stopButton != null) {
			this.stopButton.setOnClickListener(this);
		}
		if (this.themeStyle == -1) {
			this.themeStyle = ActionBarHelper.getThemeId(this);
		}
		final ActionBar supportActionBar = this.getSupportActionBar();
		if (supportActionBar != null) {
			ActionBarHelper.setupActionBar(supportActionBar, false, Radio12638.styleHelper.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, supportActionBar, this.themeStyle);
		}
		final ListView listView = this.getListView();
		this.registerForContextMenu(listView);
		this.backgroundImage = (ImageView)this.findViewById(R.id.background_image);
		if (this.backgroundImage != null) {
			ImageLoader2.loadImage(this.backgroundImage, this.getResources(), R.drawable.radio12638_background_image);
		}
		final View viewById = this.findViewById(R.id.background_frosting);
		if (viewById != null) {
			viewById.setBackgroundColor(2134061875);
		}
		boolean gettingTrackInfo;
		if (bundle != null) {
			this.showingTrackInfo = bundle.getBoolean("ShowingTrackInfo");
			this.trackInfoItem = (AudioItem)bundle.getParcelable("GettingTrackInfo");
			// A lookup counts as in progress if an item was being fetched or the details dialog
			// was open.
			gettingTrackInfo = this.trackInfoItem != null || this.showingTrackInfo;
			this.trackInfoTitle = bundle.getString("TrackInfoTitle");
			this.trackInfoAlbum = bundle.getString("TrackInfoAlbum");
			this.trackInfoArtist = bundle.getString("TrackInfoArtist");
			this.trackInfoYear = bundle.getString("TrackInfoYear");
			this.trackInfoShoutcast = bundle.getString("TrackInfoShoutcast");
			this.trackInfoDescription = bundle.getString("TrackInfoDescription");
			this.trackInfoScrollY = bundle.getInt("TrackInfoScrollY", 0);
			this.statusText = bundle.getString("StatusText");
			if (this.statusText != null) {
				this.setTrackTitle(this.statusText);
			}
			// Restoring this flag lets onCreateOptionsMenu show the spinner again after
			// recreation.
			this.progressPending = bundle.getBoolean("StartProgressWhenActionReady");
			this.needRefreshAction = bundle.getBoolean("NeedRefreshAction");
			this.playlistExpandable = bundle.getBoolean("PlaylistIsExpandable");
		}
		else {
			gettingTrackInfo = false;
		}
		this.pendingPlaylistSync = false;
		// When the manager is already loading, no second load is started; the running one reports
		// through the receiver registered in onStart.
		if (!Radio12638_PlaylistManager.isLoading(this)) {
			this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio12638_track_types, R.array.Radio12638_track_files);
			if (this.playlistExpandable) {
				this.needRefreshAction = true;
				long milliseconds;
				// Track-info state passes a max age of 0 instead of one day.
				if (this.showingTrackInfo || gettingTrackInfo) {
					milliseconds = 0L;
				}
				else {
					milliseconds = 86400000L;
				}
				this.loadPlaylist(milliseconds);
			}
			else {
				// Without expandable tracks, the playlist is built synchronously from the four
				// resource arrays and shown at once.
				this.playlist = new PlaylistBuilder(this).setName("Radio12638/radio_playlist_130095_128364_12638").addTracks(this, R.array.Radio12638_track_files, R.array.Radio12638_track_titles, R.array.Radio12638_track_descriptions, R.array.Radio12638_track_types).setExpandMode(ExpandMode.AUTOMATIC).setShuffleMode(this.getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwner(this.getClass().getName()).build();
				this.refreshListView(listView);
			}
		}
		else {
			// Only a fresh start recomputes these; after recreation the bundle values are kept.
			if (bundle == null) {
				this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio12638_track_types, R.array.Radio12638_track_files);
				this.needRefreshAction = this.playlistExpandable;
			}
			if (Radio12638_PlaylistManager.isExpanding(this)) {
				this.showRefreshProgress();
			}
		}
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ActivityTracker.setupAds(this, (LinearLayout)this.findViewById(R.id.contentLayout), AdPosition.NONE, false);
		AnalyticsHelper.trackActivity(this);
		final Display defaultDisplay = ((WindowManager)this.getSystemService("window")).getDefaultDisplay();
		if (defaultDisplay != null) {
			this.lastRotation = defaultDisplay.getRotation();
		}
	}
	
	private int lastRotation = -1;
	
	/**
	 * Entries use the list position as their item id, which onContextItemSelected turns back into
	 * a playlist index. Track info is offered only for a non-null item, and the ringtone entry
	 * also needs telephony. Invalid indexes get no entries at all.
	 */
	public void onCreateContextMenu(final ContextMenu contextMenu, final View view, final ContextMenu.ContextMenuInfo contextMenuInfo) {
		super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
		final AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo)contextMenuInfo;
		final int position = adapterContextMenuInfo.position + this.playlistOffset;
		if (this.playlist != null && this.playlist.isValidIndex(position)) {
			final AudioItem item = this.playlist.getItem(position);
			if (item != null) {
				contextMenu.setHeaderTitle(item.getTitle());
				contextMenu.add(6, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_track_info);
			}
			else {
				contextMenu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (this.ringtoneEnabled && this.hasTelephony()) {
				contextMenu.add(1, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (this.notificationSoundEnabled) {
				contextMenu.add(2, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (this.alarmSoundEnabled) {
				contextMenu.add(3, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (this.shareEnabled) {
				contextMenu.add(4, adapterContextMenuInfo.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	/**
	 * Id 0 comes from DialogFactory, id 2 is the track details dialog whose view is kept in
	 * trackInfoView for onPrepareDialog, and id 3 is the indeterminate "getting track info"
	 * dialog. Dialogs shown with showDialog are created once per id and prepared on every showing.
	 */
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog;
		switch (id) {
			case 0: {
				dialog = DialogFactory.create(this);
				break;
			}
			case 2: {
				this.trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
				dialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(this.trackInfoView).setPositiveButton(android.R.string.ok, new Radio12638_DialogOkHandler(this)).setOnCancelListener(new Radio12638_DialogCancelHandler(this)).create();
				break;
			}
			case 3: {
				final ProgressDialog progressDialog = new ProgressDialog(this);
				dialog = progressDialog;
				progressDialog.setMessage(this.getString(R.string.getting_track_info));
				progressDialog.setIndeterminate(true);
				progressDialog.setOnCancelListener(new DialogCancelListener(this));
				break;
			}
			default: {
				dialog = super.onCreateDialog(id);
				break;
			}
		}
		return dialog;
	}
	
	/**
	 * The share provider gets its intent once, when the menu is built. The refresh item is kept
	 * only when needRefreshAction is set, and a spinner deferred by showRefreshProgress is applied
	 * at that point.
	 */
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater supportMenuInflater = this.getSupportMenuInflater();
		supportMenuInflater.inflate(R.menu.radio_list_options_menu, menu);
		if (this.shareMenuEnabled) {
			final MenuItem item = menu.findItem(R.id.share);
			if (item != null) {
				final ShareActionProvider shareActionProvider = (ShareActionProvider)item.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");
					shareActionProvider.setShareIntent(this.createShareIntent());
				}
			}
		}
		else {
			menu.removeItem(R.id.share);
		}
		ActionBarHelper.inflateCommonMenu(supportMenuInflater, menu, false);
		if (this.needRefreshAction) {
			this.refreshMenuItem = menu.findItem(R.id.refresh);
			if (this.progressPending) {
				this.showRefreshProgress();
			}
		}
		else {
			this.refreshMenuItem = null;
			menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Cancels a running info lookup and drops the service and background image references so the
	 * destroyed activity does not hold them.
	 */
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (this.trackInfoTask != null) {
			this.trackInfoTask.cancel(true);
			this.trackInfoTask = null;
		}
		this.trackInfoItem = null;
		this.audioService = null;
		if (this.backgroundImage != null) {
			this.backgroundImage.setImageDrawable(null);
			this.backgroundImage.setBackgroundDrawable(null);
			this.backgroundImage = null;
		}
	}
	
	/**
	 * Negative indexes, which a negative offset could produce, start nothing.
	 */
	protected void onListItemClick(final ListView listView, final View view, final int position, final long id) {
		final int trackIndex = position + this.playlistOffset;
		if (trackIndex >= 0) {
			this.playTrack(trackIndex);
		}
		super.onListItemClick(listView, view, position, id);
	}
	
	/**
	 * A case that sets handled returns true at once. Otherwise the item goes to ActionBarHelper
	 * and then to the superclass.
	 */
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
			case R.id.stop: {
				if (this.audioService != null) {
					this.startService(new Intent(this.audioService.getStopAction(), null, this, this.audioService.getClass()));
				}
				handled = true;
				break;
			}
			// The scroll position is saved first, so the list can return to the same place when
			// the expanded playlist arrives.
			case R.id.refresh: {
				this.savePlaybackState();
				this.expandPlaylist();
				handled = true;
				break;
			}
			case R.id.share: {
				this.startActivity(this.createShareIntent());
				handled = true;
				break;
			}
			case R.id.shuffle_mode_on: {
				// The shuffle items leave handled false, so the item also goes to ActionBarHelper and
				// the superclass.
				this.setPlaylistMode(ShuffleMode.SHUFFLE, null);
				break;
			}
			case R.id.shuffle_mode_off: {
				this.setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
				break;
			}
			// The repeat items count as handled only when a playlist exists; without one they fall
			// through to ActionBarHelper and the superclass.
			case R.id.repeat_mode_off: {
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.OFF, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_single: {
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ONE_TRACK, null);
					handled = true;
				}
				break;
			}
			case R.id.repeat_mode_all: {
				if (this.playlist != null) {
					this.setRepeatMode(RepeatMode.ALL_TRACKS, null);
					handled = true;
				}
				break;
			}
			case R.id.goto_current_track: {
				handled = true;
				// Scrolls only when the service is active on this list with a valid current index;
				// isPlayingThisPlaylist also guarantees the playlist is not null.
				if (this.audioService != null && this.audioService.isActive() && this.isPlayingThisPlaylist() && this.playlist.isValidIndex(this.playlist.getCurrentIndex())) {
					this.getListView().setSelection(this.playlist.getCurrentIndex() - this.playlistOffset);
					break;
				}
				Toast.makeText(this, R.string.no_current_track, 1).show();
				break;
			}
			default: {
				break;
			}
		}
		return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
	}
	
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
		// Saving on every pause keeps listIndex and listTop current for the next refreshListView.
		this.savePlaybackState();
		this.retainingConfig = false;
	}
	
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Fills the details dialog only while showingTrackInfo is set. Each of artist, album,
		// year, shoutcast and description shows its heading, divider line and text when non-empty,
		// and hides all three otherwise. The title row instead falls back to track_has_no_title.
		if (id == 2) {
			if (this.showingTrackInfo && this.trackInfoView != null) {
				final TextView textView = (TextView)this.trackInfoView.findViewById(R.id.title_text);
				if (textView != null) {
					if (this.trackInfoTitle != null && this.trackInfoTitle.length() > 0) {
						textView.setText(this.trackInfoTitle);
					}
					else {
						textView.setText(this.getString(R.string.track_has_no_title));
					}
				}
				final View artistHeading = this.trackInfoView.findViewById(R.id.artist_heading);
				final View artistLine = this.trackInfoView.findViewById(R.id.artist_line);
				final TextView artistText = (TextView)this.trackInfoView.findViewById(R.id.artist_text);
				if (this.trackInfoArtist != null && this.trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(this.trackInfoArtist);
						artistText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (artistText != null) {
						artistText.setVisibility(View.GONE);
					}
				}
				final View albumHeading = this.trackInfoView.findViewById(R.id.album_heading);
				final View albumLine = this.trackInfoView.findViewById(R.id.album_line);
				final TextView albumText = (TextView)this.trackInfoView.findViewById(R.id.album_text);
				if (this.trackInfoAlbum != null && this.trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (albumText != null) {
						albumText.setText(this.trackInfoAlbum);
						albumText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (albumText != null) {
						albumText.setVisibility(View.GONE);
					}
				}
				final View yearHeading = this.trackInfoView.findViewById(R.id.year_heading);
				final View yearLine = this.trackInfoView.findViewById(R.id.year_line);
				final TextView yearText = (TextView)this.trackInfoView.findViewById(R.id.year_text);
				if (this.trackInfoYear != null && this.trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (yearText != null) {
						yearText.setText(this.trackInfoYear);
						yearText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (yearText != null) {
						yearText.setVisibility(View.GONE);
					}
				}
				final View shoutcastHeading = this.trackInfoView.findViewById(R.id.shoutcast_heading);
				final View shoutcastLine = this.trackInfoView.findViewById(R.id.shoutcast_line);
				final TextView shoutcastText = (TextView)this.trackInfoView.findViewById(R.id.shoutcast_text);
				if (this.trackInfoShoutcast != null && this.trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (shoutcastText != null) {
						shoutcastText.setText(this.trackInfoShoutcast);
						shoutcastText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (shoutcastText != null) {
						shoutcastText.setVisibility(View.GONE);
					}
				}
				final View descriptionHeading = this.trackInfoView.findViewById(R.id.description_heading);
				final View descriptionLine = this.trackInfoView.findViewById(R.id.description_line);
				final TextView descriptionText = (TextView)this.trackInfoView.findViewById(R.id.description_text);
				if (this.trackInfoDescription != null && this.trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (descriptionText != null) {
						descriptionText.setText(this.trackInfoDescription);
						descriptionText.setVisibility(View.VISIBLE);
						final ScrollView scrollView = (ScrollView)this.trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							// The scroll is posted so it runs after the dialog has laid out the
							// new text.
							scrollView.post(new ScrollToEndRunnable(this, scrollView));
						}
					}
				}
				else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (descriptionText != null) {
						descriptionText.setVisibility(View.GONE);
					}
				}
			}
		}
		else if (id == 3) {
			final AudioItem trackInfoItem = this.trackInfoItem;
			if (trackInfoItem != null) {
				if (trackInfoItem.getTrackType().isLiveStream()) {
					this.trackInfoItem = trackInfoItem;
					final StreamInfoCallback target = new StreamInfoCallback(this, trackInfoItem);
					final RemoteInfoTask trackInfoTask = new RemoteInfoTask(target);
					this.trackInfoTask = trackInfoTask;
					trackInfoTask.execute(new String[] { trackInfoItem.getUri() });
				}
				else {
					this.trackInfoItem = trackInfoItem;
					final AltTrackInfoCallback target2 = new AltTrackInfoCallback(this, trackInfoItem);
					if (trackInfoItem.isAsset()) {
						final AssetLoadTask trackInfoTask2 = new AssetLoadTask(target2);
						this.trackInfoTask = trackInfoTask2;
						try {
							String path = trackInfoItem.getUri();
							final String folder = this.playlist != null ? this.playlist.getFolder() : "";
							// A folder such as "radio" turns the URI "a.mp3" into the asset path
							// "radio/a.mp3"; an empty or null folder leaves the URI as it is.
							if (folder != null && !"".equals(folder)) {
								path = folder + "/" + path;
							}
							trackInfoTask2.execute(new AssetFileDescriptor[] { this.getAssets().openFd(path) });
						}
						catch (IOException ex) {
							ex.printStackTrace();
							this.trackInfoTask = null;
							this.trackInfoItem = null;
							if (this.mHandler != null) {
								this.mHandler.post(new Radio12638_ItemLoadRunnable(this, trackInfoItem));
							}
						}
					}
					else {
						final FileTask trackInfoTask3 = new FileTask(target2);
						this.trackInfoTask = trackInfoTask3;
						trackInfoTask3.execute(new String[] { trackInfoItem.getUri() });
					}
				}
			}
			else if (this.mHandler != null) {
				this.mHandler.post(new Radio12638_TrackInfoErrorToast(this));
			}
		}
	}
	
	public boolean onPrepareOptionsMenu(final Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}
	
	/**
	 * Only expandable playlists react: status EXPANDED expands again, and SAVED reloads with a
	 * one-day max age; any other status does nothing.
	 */
	protected void onRestart() {
		super.onRestart();
		if (this.playlistExpandable) {
			ActivityTracker.onRestart();
			final PlaylistStatus readStatus = Radio12638_PlaylistManager.readStatus(this);
			if (readStatus == PlaylistStatus.EXPANDED) {
				this.expandPlaylist();
			}
			else if (readStatus == PlaylistStatus.SAVED) {
				this.loadPlaylist(86400000L);
			}
		}
	}
	
	protected void onRestoreInstanceState(final Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		this.listState = bundle.getParcelable("listState");
	}
	
	protected void onResume() {
		super.onResume();
		if (this.listState != null) {
			this.getListView().onRestoreInstanceState(this.listState);
			this.listState = null;
		}
		ActivityTracker.onResume(this);
	}
	
	/**
	 * Only records that a configuration change is in progress; the returned object is the
	 * superclass's.
	 */
	public Object onRetainNonConfigurationInstance() {
		this.retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	/**
	 * The keys match the ones onCreate reads back.
	 */
	public void onSaveInstanceState(final Bundle bundle) {
		super.onSaveInstanceState(bundle);
		this.listState = this.getListView().onSaveInstanceState();
		bundle.putParcelable("listState", this.listState);
		if (this.trackInfoItem != null) {
			bundle.putParcelable("GettingTrackInfo", this.trackInfoItem);
		}
		bundle.putBoolean("ShowingTrackInfo", this.showingTrackInfo);
		// The dialog scroll offset is read only while the dialog is showing; otherwise the bundle
		// carries no TrackInfoScrollY, and onCreate reads 0.
		if (this.showingTrackInfo && this.trackInfoView != null) {
			final View viewById = this.trackInfoView.findViewById(R.id.scrollview);
			if (viewById != null) {
				this.trackInfoScrollY = viewById.getScrollY();
				bundle.putInt("TrackInfoScrollY", this.trackInfoScrollY);
			}
		}
		bundle.putString("TrackInfoTitle", this.trackInfoTitle);
		bundle.putString("TrackInfoAlbum", this.trackInfoAlbum);
		bundle.putString("TrackInfoArtist", this.trackInfoArtist);
		bundle.putString("TrackInfoYear", this.trackInfoYear);
		bundle.putString("TrackInfoShoutcast", this.trackInfoShoutcast);
		bundle.putString("TrackInfoDescription", this.trackInfoDescription);
		bundle.putBoolean("StartProgressWhenActionReady", this.progressPending);
		bundle.putBoolean("NeedRefreshAction", this.needRefreshAction);
		bundle.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
		bundle.putString("StatusText", this.statusText);
	}
	
	/**
	 * Binds both services and registers the three receivers. The null checks and flags keep each
	 * one bound or registered once, even when onStart follows an earlier start. It ends by
	 * refreshing the controls in case the service is already connected.
	 */
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);
		ActionBarHelper.updateTheme(this.getSupportActionBar(), this.themeStyle);
		this.playbackSource = PodcastPreferences.getDefaultPlayMode(this);
		if (!this.serviceBound && !this.bindRequested) {
			this.bindRequested = true;
			final Intent intent = new Intent("com.mivorio.dev128364.app130095.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 3);
			this.bindService(intent, this.audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (!this.cacheServiceBound) {
			this.bindService(new Intent("com.mivorio.dev128364.app130095.AudioCache.action.START", null, this, AudioCacheService.class), this.cacheServiceConnection, Context.BIND_AUTO_CREATE);
		}
		if (this.audioServiceBroadcastReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceBroadcastReceiver = new AudioServiceReceiver(this);
			if (this.audioServiceBroadcastReceiver != null) {
				this.registerReceiver(this.audioServiceBroadcastReceiver, intentFilter);
			}
		}
		if (this.setRingtoneReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET");
			intentFilter.addAction("com.mivorio.dev128364.app130095.SetRingtoneService.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.setRingtoneReceiver = new SetRingtoneReceiver(this);
			if (this.setRingtoneReceiver != null) {
				this.registerReceiver(this.setRingtoneReceiver, intentFilter);
			}
		}
		if (this.playlistManagerReceiver == null) {
			final IntentFilter intentFilter = new IntentFilter("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_LOADED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_SAVED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			this.playlistManagerReceiver = new PlaylistManagerReceiver(this);
			if (this.playlistManagerReceiver != null) {
				this.registerReceiver(this.playlistManagerReceiver, intentFilter);
			}
		}
		this.updateNowPlaying();
	}
	
	protected void onStop() {
		super.onStop();
		// An expandable playlist is saved on each stop unless a save is already running.
		if (this.playlistExpandable && !Radio12638_PlaylistManager.isSaving(this)) {
			this.savePlaylist();
		}
		if (this.playlistLoadTask != null) {
			this.playlistLoadTask.cancel(true);
			this.playlistLoadTask = null;
		}
		// Unbinding also happens when only the bind request was made, since bindService already
		// registered the connection.
		if (this.serviceBound || this.bindRequested) {
			this.unbindService(this.audioServiceConnection);
			this.serviceBound = false;
			this.bindRequested = false;
		}
		if (this.cacheServiceBound) {
			this.unbindService(this.cacheServiceConnection);
			this.cacheServiceBound = false;
		}
		if (this.audioServiceBroadcastReceiver != null) {
			this.unregisterReceiver(this.audioServiceBroadcastReceiver);
			this.audioServiceBroadcastReceiver = null;
		}
		if (this.setRingtoneReceiver != null) {
			this.unregisterReceiver(this.setRingtoneReceiver);
			this.setRingtoneReceiver = null;
		}
		if (this.playlistManagerReceiver != null) {
			this.unregisterReceiver(this.playlistManagerReceiver);
			this.playlistManagerReceiver = null;
		}
		// Clearing the cached views makes the next updateNowPlaying or setTrackTitle look them up
		// and reload the title.
		this.trackTitleView = null;
		this.seekBar = null;
		this.hideRefreshProgress();
		ActivityTracker.onStop(this);
	}
	
	protected void onUserLeaveHint() {
	}
	
	static {
		// Runs once per class load, before any activity uses styleHelper or useCache.
		Radio12638.styleHelper = new StyleHelper();
		Radio12638.useCache = true;
	}
	
	/**
	 * Turns AudioService broadcasts into control updates. It ignores every broadcast unless the
	 * service plays this activity's list.
	 */
	public static class AudioServiceReceiver extends BroadcastReceiver 
	{
		final Radio12638 radio;
	
		public AudioServiceReceiver(final Radio12638 radio) {
			super();
			this.radio = radio;
		}
	
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if (this.radio.isPlayingThisPlaylist()) {
				if ("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED".equals(action)) {
					final String stateText = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATE");
					intent.getIntExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 0);
					// Preparing shows the pause button with a zeroed time, Stopped resets
					// everything and shows play, Playing refreshes from the service, and Paused
					// shows play and starts the blinking time.
					switch (PlaybackState.valueOf(stateText)) {
						case Preparing: {
							if (this.radio.audioService != null) {
								this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
							}
							this.radio.updatePlayPauseButtons(true);
							this.radio.stopTimeBlink();
							if (this.radio.seekBar != null) {
								this.radio.seekBar.setProgress(0);
							}
							this.radio.setCurrentTime("0:00");
							break;
						}
						case Stopped: {
							this.radio.resetProgress();
							this.radio.updatePlayPauseButtons(false);
							this.radio.stopTimeBlink();
							// A title other than the no_track text is blanked once playback stops.
							if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
								this.radio.setTrackTitle("");
							}
							break;
						}
						case Playing: {
							this.radio.updateNowPlaying();
							this.radio.updatePlayPauseButtons(true);
							this.radio.stopTimeBlink();
							break;
						}
						case Paused: {
							this.radio.updatePlayPauseButtons(false);
							this.radio.startTimeBlink();
							break;
						}
						default: {
							break;
						}
					}
					// Each state change redraws the rows so the current-track marking follows the
					// service.
					final BaseAdapter baseAdapter = (BaseAdapter)this.radio.getListAdapter();
					if (baseAdapter != null) {
						baseAdapter.notifyDataSetChanged();
					}
				}
				else if ("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED".equals(action)) {
					if (this.radio.seekBar != null) {
						// The position is applied to both the seek bar and the formatted time; the
						// time still updates when the seek bar has been cleared.
						final int position = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
						this.radio.seekBar.setProgress(position);
						this.radio.setCurrentTime(TimeFormatter.formatTime(position));
					}
					else {
						final int position = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
						this.radio.setCurrentTime(TimeFormatter.formatTime(position));
					}
				}
				else if ("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
					String nowPlayingText = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.NOW_PLAYING_TEXT");
					// Empty text shows no_track. Non-empty text that arrives while the service is
					// stopped is blanked unless the title already reads no_track.
					if (nowPlayingText != null && nowPlayingText.length() != 0) {
						if (this.radio.audioService != null && this.radio.audioService.getPlaybackState() == PlaybackState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
					else {
						nowPlayingText = this.radio.getString(R.string.no_track);
					}
					this.radio.setTrackTitle(nowPlayingText);
				}
				else if (!"com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev128364.app130095.broadcast.ERROR".equals(action)) {
					final String message = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
					if (message != null) {
						this.radio.setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Applies playlist manager results to the activity. LOADED and EXPANDED replace the playlist,
	 * while NOT_LOADED falls back to expanding from resources.
	 */
	public static class PlaylistManagerReceiver extends BroadcastReceiver 
	{
		final Radio12638 radio;
	
		public PlaylistManagerReceiver(final Radio12638 radio) {
			super();
			this.radio = radio;
		}
	
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// The service is given the new list only when it is bound and either has no
				// playlist or holds the same list as the one being replaced; this is decided
				// before radio.playlist changes.
				boolean startPlaying = true;
				if (this.radio.audioService == null || (this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSameList(this.radio.playlist))) {
					startPlaying = false;
				}
				final RepeatMode repeatMode = RepeatMode.OFF;
				// Read before the playlist is swapped, so the old shuffle mode carries over while
				// repeat is always reset to OFF.
				final ShuffleMode playlistMode = this.radio.getPlaylistMode();
				final Playlist currentPlaylist = Radio12638_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist != null) {
					this.radio.playlist = currentPlaylist;
					this.radio.playlist.setRepeatMode(repeatMode);
					this.radio.playlist.setShuffleMode(playlistMode);
					this.radio.syncServicePlaylist(this.radio.playlist);
					this.radio.refreshListView(this.radio.getListView());
					// A loaded playlist is saved again right away.
					this.radio.savePlaylist();
					if (startPlaying) {
						this.radio.audioService.setPlaylist(this.radio.playlist);
						this.radio.audioService.setPlayerType(3);
					}
					this.radio.updateNowPlaying();
					// A service paused on this list resumes the blinking time after the reload.
					if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
						this.radio.startTimeBlink();
					}
				}
			}
			else if ("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				this.radio.expandPlaylist();
			}
			else if ("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean startPlaying = true;
				if (this.radio.audioService == null || (this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSameList(this.radio.playlist))) {
					startPlaying = false;
				}
				final RepeatMode repeatMode = RepeatMode.OFF;
				final ShuffleMode playlistMode2 = this.radio.getPlaylistMode();
				final Playlist currentPlaylist2 = Radio12638_PlaylistManager.getCurrentPlaylist();
				if (currentPlaylist2 != null) {
					this.radio.playlist = currentPlaylist2;
					this.radio.playlist.setRepeatMode(repeatMode);
					this.radio.playlist.setShuffleMode(playlistMode2);
					this.radio.syncServicePlaylist(this.radio.playlist);
					this.radio.refreshListView(this.radio.getListView());
					if (startPlaying) {
						this.radio.audioService.setPlaylist(this.radio.playlist);
						this.radio.audioService.setPlayerType(3);
					}
				}
				// Hidden even when no playlist arrived, so the spinner does not stay up.
				this.radio.hideRefreshProgress();
			}
			else if (!"com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
				if ("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.ERROR".equals(action)) {
					final String statusName = intent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS");
					if (statusName != null) {
						final PlaylistStatus status = PlaylistStatus.valueOf(statusName);
						// Only a failed expansion clears the spinner; other error statuses are not
						// acted on.
						if (status == PlaylistStatus.ERROR_EXPANDING) {
							this.radio.hideRefreshProgress();
						}
					}
				}
			}
		}
	}

	/**
	 * Receives the SetRingtoneService results registered in onStart.
	 */
	public static class SetRingtoneReceiver extends BroadcastReceiver 
	{
		final Radio12638 radio;
	
		public SetRingtoneReceiver(final Radio12638 radio) {
			super();
			this.radio = radio;
		}
	
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			// Neither result is acted on here.
			if (!"com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET".equals(action)) {
				"com.mivorio.dev128364.app130095.SetRingtoneService.ERROR".equals(action);
			}
		}
	}

	public static class AudioCacheServiceReceiver extends BroadcastReceiver
	{
	    Radio12638 radio;
    
	    public void onReceive(final Context context, final Intent intent) {
	        // Cache broadcasts need no handling in this screen.
	    }
	}
}
