/*
 * Shows one episode of a playlist on an Android screen and lets the user play, pause, stream,
 * download, cancel or delete it. In onStart the activity binds to AudioService for playback and to
 * AudioCacheService for download and cache state, and it registers three broadcast receivers
 * there. onStop undoes all of this, so the handles audioService and audioCache can be null
 * whenever a method runs. User actions become calls on the bound services, or intents sent with
 * startService. The receivers feed playback, download and cache events back into showTrack,
 * applyPlaybackState, setStatusText and updateMenuItems. The playlist and the currentTrack index
 * pick the file URI that the status, menu and broadcast checks compare against.
 */
package com.mivorio.dev128364.app130095;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.util.Date;

/**
 * The fields hold three kinds of state. View references are looked up lazily with findViewById and
 * some are dropped in onStop. The service handles and their bound and binding flags are reset in
 * onStop. Menu item references are captured when the options menu is built.
 */
public class Podcast2447_Episode extends SherlockActivity {
	// Play mode
	PlayMode playbackMode = PlayMode.STREAM;
	// Playlist and index of current track
	int podcastId = -1;
	/**
	 * -1 means no track is shown. showTrack sets this only after the playlist returns an item for
	 * the index. onSaveInstanceState stores it under "Track" and onCreate reads it back.
	 */
	int currentTrack = -1;
	/**
	 * When this is false, onCreateOptionsMenu removes the share item instead of building a share
	 * intent for it.
	 */
	private boolean showShare = false;
	Playlist playlist;
	// Services
	AudioService audioService;
	/**
	 * The binding flag is set just before bindService, and startAudioService and onStart test both
	 * flags, so a bind that is still pending is not started a second time. onStop unbinds when
	 * either flag is set and then clears both.
	 */
	boolean audioServiceBound;
	private boolean audioServiceBinding;
	AudioCacheService audioCache;
	boolean cacheServiceBound;
	private boolean cacheServiceBinding;
	boolean timeHidden;
	// Receivers
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * onStart creates and registers each receiver only while its field is null. onStop unregisters
	 * each one and sets it back to null, so each receiver is registered at most once per start and
	 * stop cycle.
	 */
	private FileDownloaderReceiver fileDownloaderReceiver;
	private AudioCacheServiceReceiver audioCacheReceiver;
	// Setting to enable/disable the download option
	static private boolean downloadEnabled = true;
	// Timer information
	private TextView timeTotalText;
	TextView timeCurrentText;
	SeekBar seekBar;
	private TextView statusText;
	/**
	 * Created when the activity is constructed. The cache receiver posts a delayed status refresh
	 * on it after a file is deleted.
	 */
	final Handler handler = new Handler();
	/**
	 * onDestroy clears this view's drawables and drops the reference.
	 */
	private ImageView frostingImage;
	// Buttons
	private ImageButton playButton;
	private View buttonsView;
	private ImageButton pauseButton;
	// Download progress
	ProgressBar downloadProgress;
	// Theme helper
	static private StyleHelper themeHelper = new StyleHelper();
	// Updates the seek bar while playing
	Runnable progressUpdater = new EpisodeProgressTask(this);

	
	// Event listeners
	private EpisodeActionClickListener playClickListener = new EpisodeActionClickListener(this, (byte) 0);
	/**
	 * playClickListener is attached to the play button and pauseClickListener to the pause button
	 * in onCreate. updatePlayButtons switches the buttons container between the two listeners
	 * according to the playback state.
	 */
	private EpisodePlayClickListener pauseClickListener = new EpisodePlayClickListener(this, (byte) 0);

	// Service connections
	private ServiceConnection audioConnection = new PodcastEpisodePlaybackConnection(this);
	/**
	 * The same ServiceConnection objects are passed to both bindService and unbindService. Android
	 * requires the connection given to unbindService to be the one used for the bind.
	 */
	private ServiceConnection cacheConnection = new EpisodeCacheConnection2(this);

	// Timer for current time display
	private RepeatingTask tickerTimer = new RepeatingTask(new EpisodeVisibilityToggle2(this));
	/**
	 * These four stay null until onCreateOptionsMenu has run, so updateGotoMenuItem and
	 * updateMenuItems skip them until then.
	 */
	private MenuItem gotoCurrentTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;

	/**
	 * Finds the seek bar on first use and keeps it in the field. onStop clears the field, so after
	 * a restart the view is looked up again. Callers check the result for null and then use the
	 * seekBar field directly.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) this.findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Returns the cache's status for the file. It falls back to defaultState when no cache is
	 * bound or the status is NONE. For example, a playing file with no cache entry resolves to
	 * PLAYING, while a file marked DOWNLOADING keeps DOWNLOADING.
	 */
	final CacheState resolveStatus(String fileName, CacheState defaultState) {
		// Get current status
		CacheState result;
		if (audioCache != null) {
			result = audioCache.getStatus(fileName);
		}
		else {
			result = CacheState.NONE;
		}
		// Resolve to default state if there is no status
		if (result == CacheState.NONE) {
			result = defaultState;
		}
		return result;
	}
	
	/**
	 * Does nothing unless a playlist is set and it returns an item for trackIndex. Otherwise the
	 * method records the index and fills the title, track, date and description views. It then
	 * restores the status and saved position from the cache and sets the total time. Finally it
	 * updates the menus and mirrors the bound service's playback state on the buttons, status text
	 * and timer.
	 */
	void showTrack(int trackIndex) {
		if (playlist != null) {
			AudioItem track = playlist.getItem(trackIndex);
			if (track != null) {
				currentTrack = trackIndex;

				String title = track.getTitle();
				String description = track.getDescription();
				String dateText = "";
				// A date string that DateParser can read is shown as a relative span from now,
				// abbreviated and rounded to minutes. A date string it cannot read is shown as it
				// is.
				if ( (track.getDate() != null)&&(track.getDate().length() > 0) ) {
					Date parsedDate = DateParser.parse(track.getDate());
					Date now = new Date();
					if (parsedDate != null) {
						dateText = DateUtils.getRelativeTimeSpanString (parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					}
					else {
						dateText = track.getDate();
					}
				}

				TextView titleText = (TextView) this.findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}
				
				TextView trackText = (TextView) this.findViewById(R.id.track_text);
				if ( (this.currentTrack != -1)&&(this.playlist != null) ) {
					// The label is 1-based: index 2 in a five-item playlist formats x_of_y with 3
					// and 5.
					String trackDetails = getString(R.string.x_of_y, this.currentTrack + 1, this.playlist.size());
					if (trackText != null) {
						trackText.setText(trackDetails);
						trackText.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}
				
				TextView dateTextView = (TextView) this.findViewById(R.id.date_text);
				// With no usable date the date view is hidden rather than left showing the
				// previous track's date.
				if ( (dateText != null)&&(dateText.length() > 0) ) {
					if (dateTextView != null) {
						dateTextView.setText(dateText);
						dateTextView.setVisibility(View.VISIBLE);
					}
				}
				else {
					if (dateTextView != null) {
						dateTextView.setVisibility(View.GONE);
					}
				}
				TextView descriptionText = (TextView) this.findViewById(R.id.description_text);
				if (descriptionText != null) {
					// A null description shows the no_description string, so text from the
					// previous track never stays in the view.
					if (description != null) {
						descriptionText.setText(description);
					}
					else {
						descriptionText.setText(this.getString(R.string.no_description));
					}
				}

				TextView artistHeading = (TextView) this.findViewById(R.id.artist_heading);
				View artistLine = this.findViewById(R.id.artist_line);
				TextView artistText = (TextView) this.findViewById(R.id.artist_text);
				String artist = "";
				// The artist heading, divider line and text are shown or hidden together.
				if (artist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (artistText != null) {
						artistText.setText(artist);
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
				// The status comes from the cache first. The seek position is then restored only
				// if the cache holds a positive position for this URI.
				refreshStatus(track.getUri());
				refreshCachedPosition(track.getUri());
        		// The duration is stored in seconds and the seek bar works in milliseconds, so
        		// 1800 seconds gives a max of 1800000. A duration of zero or less leaves both the
        		// max and the total time as they were.
        		if (track.getDurationSeconds() > 0) {
        			setTotalTime(TimeFormatter.formatDuration(track.getDurationSeconds()));
        			if (this.getSeekBar() != null) {
        				seekBar.setMax(track.getDurationSeconds() * 1000);
        			}
        		}
    			// Menu visibility depends on which track is shown, so it is recomputed after
    			// currentTrack changes.
    			updateGotoMenuItem();
    			updateMenuItems();
    			// Uses the same state-to-view mapping as applyPlaybackState, except that the
    			// buttons follow isPlaying(). Nothing here runs while the audio service is
    			// unbound.
    			if (this.audioService != null) {
    				updatePlayButtons(this.audioService.isPlaying());
    				// Update status text
    				PlaybackState playbackState = this.audioService.getPlaybackState();
    				if (playbackState == PlaybackState.Playing) {
    					updateSeekBar();
    					stopTicker();
    					this.setStatusText(resolveStatus(getCurrentFileUrl(), CacheState.PLAYING));
    				}
    				else if (playbackState == PlaybackState.Paused) {
    					startTicker();
    					this.setStatusText(CacheState.PAUSED);
    				}
    				else if (playbackState == PlaybackState.Stopped) {
    					this.resetProgress();
    					stopTicker();
    					this.setStatusText(resolveStatus(getCurrentFileUrl(), CacheState.STOPPED));
    				}
    				else if (playbackState == PlaybackState.Preparing) {
						stopTicker();
						// The buffering text appears only for a remote item that is not known to
						// be cached. An unbound cache counts as not cached.
						if (playlist != null) {
							AudioItem item = playlist.getItem(currentTrack);
							if ( (item != null)&&(item.isRemote()) ) {
								if ( (audioCache == null)||(!audioCache.isCached(item.getUri())) ) {
									this.showStatus(this.getString(R.string.buffering));
								}
							}
						}
    				}
    			}
				
				String sharedText = "Podcast (" + ActionBarHelper.getTitle(this, podcastId) + ")";
			}
		}
	}
	
	/**
	 * The findItem check keeps a repeated call from adding a second entry with the same id.
	 * Entries go into Menu.NONE at order 0, so they keep the order in which they are added.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		if (menu.findItem(id) == null) {
			menu.add(Menu.NONE, id, 0, titleId);
		}
	}

	/**
	 * The service is started before it is bound so it keeps running after onStop unbinds. When it
	 * is already bound or binding, the seek bar is refreshed here instead.
	 */
	void startAudioService(Intent service) {
		this.startService(service);
		if ( (!audioServiceBound)&&(!audioServiceBinding) ) {
			audioServiceBinding = true;
			// BIND_AUTO_CREATE creates the service if needed. The binding flag was set first, so a
			// second call made before the connection reports back goes to the else branch.
			bindService(service, audioConnection, Context.BIND_AUTO_CREATE);
		}
		else {
			// With a bind already done or pending, only the seek bar and buttons are refreshed
			// from the service.
			updateSeekBar();
		}
	}
	
	/**
	 * Sizes the bar to total and hides it once completed reaches total. For example, 40 of 100
	 * keeps the bar visible, 100 of 100 hides it, and 0 of 0 also hides it.
	 */
	void updateDownloadProgress(int completed, int total) {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) this.findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setMax(total);
			downloadProgress.setProgress(completed);
			downloadProgress.setVisibility(completed < total ? View.VISIBLE : View.GONE);
		}		
	}

	/**
	 * Sets play/pause state, seek bar/timers, and status text based on play state
	 * @param playState the updated playState
	 */
	void applyPlaybackState(PlaybackState playState) {
		// Only the Playing state shows the pause button. Preparing, Paused and Stopped all show
		// play.
		updatePlayButtons(playState == PlaybackState.Playing);
		if (playState == PlaybackState.Playing) {
			// Update status text
			updateSeekBar();
			// The ticker runs only while Paused. Every other state stops it, and stopTicker also
			// makes the current time visible again.
			stopTicker();
			this.setStatusText(resolveStatus(this.getCurrentFileUrl(), CacheState.PLAYING));
		}
		else if (playState == PlaybackState.Paused) {
			startTicker();
			this.setStatusText(CacheState.PAUSED);
		}
		else if (playState == PlaybackState.Stopped) {
			this.resetProgress();
			stopTicker();
			this.setStatusText(resolveStatus(this.getCurrentFileUrl(), CacheState.STOPPED));
		}
		else if (playState == PlaybackState.Preparing) {
			stopTicker();
			if (playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if ( (item != null)&&(item.isRemote()) ) {
					if ( (audioCache == null)||(!audioCache.isCached(item.getUri())) ) {
						this.showStatus(this.getString(R.string.buffering));
					}
				}
			}
		}
	}

	/** 
	 * Updates the status of an audio file on the central audio cache
	 * @param fileName A unique file name (usually a URI) identifying the cache entry
	 * @param state The new cache state
	 */
	void updateCacheStatus(String fileName, CacheState state) {
		// Does nothing without a file name, a bound cache and a playlist. When the service is
		// bound and reports a position other than -1, the position is stored together with the
		// state, so a position of 0 is saved as progress. Otherwise only the state is stored.
		if ( (fileName != null)&&(audioCache != null)&&(playlist != null) ) {
			int position = -1;
			if (audioService != null) {
				position = audioService.getCurrentPosition();
			}
			if (position != -1) {
				audioCache.setProgressStatus(fileName, position, state);
			}
			else {
				audioCache.setStatus(fileName, state);
			}
		}
	}

	/**
	 * STOPPED and READY show an empty status line, and every other state shows its own display
	 * text.
	 */
	void setStatusText(CacheState state) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if ( (state == CacheState.STOPPED)||(state == CacheState.READY) ) {
				statusText.setText("");
			}
			else {
				statusText.setText(state.getDisplayText(this));
			}
		}
	}
	
	/**
	 * Requires a playlist and a valid currentTrack. Local and asset items play at once. For remote
	 * items the result depends on the cache. A cached item plays, and in STREAM mode the item
	 * plays over the network. In any other mode the download is queued if the item's cache state
	 * allows it. Live streams, and items that are none of local, asset or remote, start nothing
	 * here.
	 */
	void startPlayback(PlayMode desiredMode) {
		if ( (playlist != null)&&(playlist.isValidIndex(currentTrack)) ) {
			if (audioService != null) {
				// The service gets this playlist and turns on auto-advance before any PLAY intent
				// is sent, so the track index in the intent refers to this list.
				audioService.setPlaylist(playlist);
				audioService.setPlayerType(2);
				audioService.setAutoAdvance(true);
			}
			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				// Handle based on audio file status
				if ( (item.isLocalFile())||(item.isAsset()) ) {
					// Already found or downloaded file - just play it - AUTOPLAY checked in service
					Intent service = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
					service.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", currentTrack);
					service.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
					// The seek bar position becomes SEEK_TO and is stored as the cache's progress,
					// so playback resumes where the bar stands. Without a seek bar it is 0.
					int seekTime = this.getSeekProgress();
					service.putExtra("com.mivorio.dev128364.app130095.extra.SEEK_TO", seekTime);
					if (audioCache != null) {
						audioCache.setProgress(item.getUri(), seekTime);
					}
					setStatusText(CacheState.PLAYING);
					startAudioService(service);
				}
				else if (!item.isLiveStream()) {
					// No existing file - play or download based on user preferences
					if (item.isRemote()) {
						if (audioCache != null) {
							if (audioCache.isCached(item.getUri()) ) {
								// File is in cache - just play it
								Intent service = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								service.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", currentTrack);
								service.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
								int seekTime = this.getSeekProgress();
								service.putExtra("com.mivorio.dev128364.app130095.extra.SEEK_TO", seekTime);
								audioCache.setProgress(item.getUri(), seekTime);
								// A cached file that the service is still streaming for this track
								// is labelled STREAMING rather than PLAYING.
								if ( (audioService != null)&&(isCurrentFile(audioService.getCurrentUri()))&&(audioService.isStreaming()) ) {
									setStatusText(CacheState.STREAMING);
								}
								else {
									setStatusText(CacheState.PLAYING);
								}
								startAudioService(service);
							}
							else if (desiredMode == PlayMode.STREAM) {
								// User requested stream
								Intent service = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
								service.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", currentTrack);
								service.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
								int seekTime = this.getSeekProgress();
								service.putExtra("com.mivorio.dev128364.app130095.extra.SEEK_TO", seekTime);
								audioCache.setProgress(item.getUri(), seekTime);
								// A stream request for a file the service already plays locally is
								// labelled PLAYING, so the label matches what the service is
								// doing.
								if ( (audioService != null)&&(isCurrentFile(audioService.getCurrentUri()))&&(audioService.isPlayingLocal()) ) {
									setStatusText(CacheState.PLAYING);
								}
								else {
									setStatusText(CacheState.STREAMING);
								}
								startAudioService(service);
							}
							// If not streaming and downloading is enabled, start downloading in background
							else if (this.isDownloadable(item.getUri())) {
								String fromUri = item.getUri();
								if ( (fromUri != null)&&(fromUri.length() > 0) ) {
									if (StorageUtils.isExternalStorageAvailable()) {
										audioCache.setProgress(item.getUri(), this.getSeekProgress());
										// These are the same queueDownload arguments as the
										// context menu's download-and-play action. A false result
										// is reported to the user with a toast.
										if (audioCache.queueDownload(fromUri, false, true) == false) {
											Toast.makeText(Podcast2447_Episode.this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
										}
									}
									else {
										Toast.makeText(Podcast2447_Episode.this,  R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
									}
								}
							}
						}
						else {
							Toast.makeText(Podcast2447_Episode.this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
						}
					}
				}
			}
		}
	}

	/**
	 * Exactly one of the play and pause buttons is visible. The buttons container routes its click
	 * to the pause listener while playing and to the play listener otherwise.
	 */
	void updatePlayButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = this.findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns false when no cache is bound. Otherwise it returns true for any state except QUEUED,
	 * DOWNLOADING, DOWNLOADED and PLAYING.
	 */
	private boolean isDownloadable(String fileName) {
		boolean result = false;
		if (audioCache != null) {
			CacheState state = audioCache.getStatus(fileName);
			result = ( (state != CacheState.QUEUED)&&(state != CacheState.DOWNLOADING)&&(state != CacheState.DOWNLOADED)&&(state != CacheState.PLAYING) );
		}
		return result;
	}
	
	/**
	 * True only when the service's playlist is the same list as this one, whatever track it is on
	 * and whether or not it is playing. isPlayingCurrentTrack also requires the service's track
	 * index to match the shown track.
	 */
	private boolean isPlayingFromPlaylist () {
		return ( (audioService != null)&&(playlist != null)&&(playlist.isSameList(audioService.getPlaylist())) );
	}

	/**
	 * The cancel entries are offered only for these two states. With no cache bound the result is
	 * false.
	 */
	private boolean isQueuedOrDownloading(String fileName) {
		boolean result = false;
		if (audioCache != null) {
			CacheState state = audioCache.getStatus(fileName);
			result = ( (state == CacheState.QUEUED)||(state == CacheState.DOWNLOADING) );
		}
		return result;
	}

	/**
	 * Hides the download bar without changing its max or progress.
	 */
	void hideDownloadProgress() {
		if (downloadProgress == null) {
			downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
		}
		if (downloadProgress != null) {
			downloadProgress.setVisibility(View.GONE);
		}
	}
	
	private boolean isPlayingCurrentTrack () {
		return ( (audioService != null)&&(playlist != null)&&(playlist.isSameList(audioService.getPlaylist())) && (audioService.getTrackIndex() == currentTrack) );
	}
	
	/**
	 * A null or empty URI never matches, so broadcasts without a file extra are ignored.
	 */
	final boolean isCurrentFile(String uri) {
		return ( (uri != null)&&(uri.length() > 0)&&(uri.equals(this.getCurrentFileUrl())) );
	}

	/**
	 * Acts only when the service is on the shown track of this playlist. The cache is marked
	 * PAUSED before the PAUSE intent goes out through startService.
	 */
	final void pausePlayback() {
		if ( (audioService != null)&&(playlist != null)&&(playlist.isSameList(audioService.getPlaylist()))&&(audioService.getTrackIndex() == currentTrack) ) {
			if (audioCache != null) {
				audioCache.setStatus(this.getCurrentFileUrl(), CacheState.PAUSED);
			}
			Intent service = new Intent("com.mivorio.dev128364.app130095.audio.action.PAUSE", null, getApplicationContext(), AudioService.class);
			startService(service);
		}
	}

	final void showStatus(String status) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(status);
		}
	}

	/**
	 * Falls back to 0 when the layout has no seek bar, so playback then starts from the beginning.
	 */
	private int getSeekProgress () {
		return this.getSeekBar() != null ? seekBar.getProgress() : 0;
	}
	
	/**
	 * With no cache bound, the status text is left as it is.
	 */
	final void refreshStatus(String fileName) {
		if (audioCache != null) {
			setStatusText(audioCache.getStatus(fileName));
		}
	}
	
	/**
	 * Returns the empty string when there is no playlist or no track at the current index.
	 */
	final String getCurrentFileUrl() {
		return playlist != null ? playlist.getItemUri(currentTrack) : "";
	}
	
	/**
	 * Only a positive saved position moves the bar and the time text. A position of zero or less
	 * leaves them unchanged.
	 */
	final void refreshCachedPosition(String uri) {
		if (audioCache != null) {
			int cachedPosition = audioCache.getProgress(uri);
			if ( (cachedPosition > 0)&&(this.getSeekBar() != null) ) {
				this.seekBar.setProgress(cachedPosition);
				setCurrentTime(TimeFormatter.formatTime(cachedPosition));
			}
		}
	}

	/**
	 * Determines goto menu item visibility
	 */
	final void updateGotoMenuItem() {
		// Change whether item is visible based on whether viewed page is playing
		if (gotoCurrentTrackItem != null) {
			// The item should be visible when the service is playing from this playlist and the
			// playlist's current index is not the shown track. The menu is invalidated only when
			// that visibility actually changes.
			boolean isVisible = gotoCurrentTrackItem.isVisible();
			boolean shouldBeVisible = ( (audioService != null)&&(currentTrack != -1)&&
					(this.isPlayingFromPlaylist())&&(this.playlist != null)&&(this.playlist.getCurrentIndex() != this.currentTrack) );
			if (isVisible != shouldBeVisible) {
				gotoCurrentTrackItem.setVisible(shouldBeVisible);
				// Invalidate the options menu to force recreation of the	menu
				invalidateOptionsMenu();
			}
		}
	}

	/**
	 * Sets total time displayed next to the progress bar
	 * @param total The total time as a string
	 */
	private void setTotalTime(String total) {
		if (timeTotalText == null) {
			timeTotalText = (TextView) findViewById(R.id.time_total);
		}
		if (timeTotalText != null) {
			timeTotalText.setText(total);
		}
	}
	
	/**
	 * Determines visibility of menu items
	 */
	final void updateMenuItems() {
		// isDownloadable holds only for a remote item that is not in the cache. The download and
		// cancel items depend on it; delete is for a remote item that is in the cache.
		boolean isDownloadable = false;
		// Records whether any item changed, so that invalidateOptionsMenu runs at most once per
		// call.
		boolean invalidate = false;
		// Without a cache or a playlist, all three items are hidden.
		if ( (audioCache == null)||(playlist == null) ) {
			if ( (downloadItem != null)&&(downloadItem.isVisible()) ) {
				downloadItem.setVisible(false);
				invalidate = true;
			}
			if ( (cancelDownloadItem != null)&&(cancelDownloadItem.isVisible()) ) {
				cancelDownloadItem.setVisible(false);
				invalidate = true;
			}
			if ( (deleteItem != null)&&(deleteItem.isVisible()) ) {
				deleteItem.setVisible(false);
				invalidate = true;
			}
		}
		else {
			String url = this.getCurrentFileUrl();
			AudioItem item = playlist.getItem(currentTrack);
			if ( (item != null)&&(item.isRemote())&&(!audioCache.isCached(url)) ) {
				isDownloadable = true;
			}
			if (this.downloadItem != null) {
				boolean isVisible = downloadItem.isVisible();
				// For a remote item that is not cached, download is offered when isDownloadable
				// allows its state, and cancel when the state is QUEUED or DOWNLOADING. For
				// example, a DOWNLOADING file hides download and shows cancel.
				boolean shouldBeVisible = isDownloadable ? this.isDownloadable(url) : false;
				if (isVisible != shouldBeVisible) {
					this.downloadItem.setVisible(shouldBeVisible);
					invalidate = true;
				}
			}

			if (this.cancelDownloadItem != null) {
				boolean isVisible = cancelDownloadItem.isVisible();
				boolean shouldBeVisible = isDownloadable ? this.isQueuedOrDownloading(url) : false;
				if (isVisible != shouldBeVisible) {
					this.cancelDownloadItem.setVisible(shouldBeVisible);
					invalidate = true;
				}
			}
			
			if (deleteItem != null) {
				boolean isVisible = deleteItem.isVisible();
				// Delete is offered only for a remote item that is already in the cache.
				boolean shouldBeVisible = ( (item != null)&&(item.isRemote()) ) ? this.audioCache.isCached(this.getCurrentFileUrl()) : false;
				if (isVisible != shouldBeVisible) {
					deleteItem.setVisible(shouldBeVisible);
					invalidate = true;
				}
			}
		}
		// Invalidate the options menu to force recreation of the	menu
		if (invalidate) {
			invalidateOptionsMenu();
		}
	}
	
	/**
	 * Sets current time displayed next to the progress bar
	 * @param current The current time as a string
	 */
	final void setCurrentTime(String current) {
		if (timeCurrentText == null) {
			timeCurrentText = (TextView) findViewById(R.id.time_current);
		}
		if (timeCurrentText != null) {
			timeCurrentText.setText(current);
		}		
	}
	
	/**
	 * Resets only the position and the current-time text. The seek bar's max and the total time
	 * stay as they are.
	 */
	final void resetProgress() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		if (seekBar != null) {
			seekBar.setProgress(0);
		}
		setCurrentTime("0:00");
	}
	
	final void updateSeekBar () {
		// Unlike getSeekBar, this always looks the view up again. It then fills the bar from the
		// service when the service is prepared and playing the shown track of this playlist. In
		// every other case it uses the position saved in the cache.
		seekBar = (SeekBar)findViewById(R.id.seekbar);
		if ( (seekBar != null)&&(audioService != null) ) {
			// Get information about audio playback
			boolean showInProgress = ( (playlist != null)&&(playlist.isSameList(audioService.getPlaylist())) )
					&&(audioService.getTrackIndex() == currentTrack);
			if ( (audioService.isPrepared())&&( showInProgress) ) {
				seekBar.setMax(audioService.getDuration());
				int position = audioService.getCurrentPosition();
				if (position > 0) {
					seekBar.setProgress(position);
					setCurrentTime(TimeFormatter.formatTime(position));
				}
				else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatTime(duration));
				}
				else {
					setTotalTime("0:00");
				}
				// Start progress updater
				if (this.audioService.isPlaying()) {
					seekBar.postDelayed(this.progressUpdater, 1000);
				}
			}
			else {
				// If no current progress, see if information is cached
				AudioItem item = null;
				if(playlist != null) {
					item = playlist.getItem(currentTrack);
				}
				if ( (audioCache != null)&&(item != null) ) {
					int position = audioCache.getProgress(item.getUri());
					if (position > 0) {
						seekBar.setProgress(position);
						setCurrentTime(TimeFormatter.formatTime(position));
					}
					else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				}
				else {
					// Without a cache or an item the bar returns to zero, but the current-time
					// text is not changed.
					seekBar.setProgress(0);
				}
			}
			// The seek listener is attached again on each call because the seek bar reference may
			// be a new view.
			seekBar.setOnSeekBarChangeListener(new PodcastEpisodeSeekListener(this));
			// This amounts to isPlaying && showInProgress, so the pause button shows only while
			// the service plays this very track.
			updatePlayButtons(audioService.isPlaying() ? (showInProgress ? true : false) : false);
		}
	}

	final void startTicker () {
		if (tickerTimer != null) {
			tickerTimer.start();
		}
	}
	
	final void stopTicker () {
		// Acts only once the current-time view has been looked up, and it leaves that view
		// visible.
		if ( (tickerTimer != null)&&(timeCurrentText != null) ) {
			tickerTimer.stop();
			// Make current time visible
			timeCurrentText.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onBackPressed() {
		// Tells ActivityTracker and then finishes the activity directly, without calling super.
		ActivityTracker.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
	    // The ids 11 to 19 match those that onCreateContextMenu adds. When no cache is bound, the
	    // download and delete actions instead send intents that start AudioCacheService, while
	    // cancel does nothing.
	    boolean handled = true;

	    // Handle item selection
	    switch (item.getItemId()) {
	        case 11: // Download and play
	        	if (audioCache != null) {
	        		audioCache.queueDownload(getCurrentFileUrl(), false, true);
	        	}
	        	else {
	    			Intent service = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    			service.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", this.getCurrentFileUrl());
	    			service.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", true);
	    			startService(service);
	        	}
	        	break;
	        case 12: // Download
	        	if (audioCache != null) {
	        		audioCache.queueDownload(getCurrentFileUrl(), false, false);
	        	}
	        	else {
	    			Intent service = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    			service.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", this.getCurrentFileUrl());
	    			service.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false);
	    			startService(service);
	        	}
	        	break;
	        case 13: // Cancel download
	        	if (audioCache != null) {
	        		audioCache.cancelDownload(this.getCurrentFileUrl());
	        	}
	        	break;
	        case 14: // Stream
	        	startPlayback(PlayMode.STREAM);
	        	break;
	        case 15: // Play
	        	startPlayback(playbackMode);
	        	break;
	        case 16:
	        	// Pause audio service
	        	if (this.isPlayingCurrentTrack()) {
	        		this.pausePlayback();
	        	}
	        	break;
	        case 17:
	        	// Stop audio service
	        	if (this.isPlayingFromPlaylist()) {
					Intent stopIntent = new Intent("com.mivorio.dev128364.app130095.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
	        	}
	        	break;
	        case 18: // Rewind
	        	if (this.isPlayingFromPlaylist()) {
		        	// Rewind seeks the service to 0 and clears the saved progress of the
		        	// playlist's current item. The seek bar is reset only when the shown track is
		        	// the one playing.
		        	audioService.seekTo(0);
		        	if ( (audioCache != null)&&(this.playlist != null) ) {
		        		AudioItem currentItem = playlist.getCurrentItem();
		        		if (currentItem != null) {
		        			audioCache.setProgress(currentItem.getUri(), 0);
		        		}
		        	}
		        	if ( (this.getSeekBar() != null)&&(this.isPlayingCurrentTrack()) ) {
		        		seekBar.setProgress(0);
		        		setCurrentTime("0:00");
		        	}
	        	}
	        	break;
	        case 19: // Delete
	        	if (audioCache != null) {
	        		audioCache.deleteAudio(getCurrentFileUrl());
	        	}
	        	else {
	    			Intent service = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	    			service.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", getCurrentFileUrl());
	    			startService(service);
	        	}
	        	break;
	        default:
	            handled = super.onContextItemSelected(item);
	    }
	    return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The layout is set first because every later findViewById depends on it. The play, pause
	    // and buttons views are registered for the context menu, so a long press opens
	    // onCreateContextMenu.
	    super.onCreate(savedInstanceState);

	    // Create main layout
	    this.setContentView(R.layout.podcast_episode_podcast2447);

	    // Set status text color
	    TextView statusText = (TextView) findViewById(R.id.status_text);
	    if (statusText != null) {
	    	try {
	    		// If ColorParser throws IllegalArgumentException, the status text keeps its layout
	    		// color.
	    		statusText.setTextColor(ColorParser.parseColor("#bebebe"));
	    	}
	    	catch (IllegalArgumentException e) {
	    	}
	    }
	    
	    // Set click listener on play button
	    if (playButton == null) {
	    	playButton = (ImageButton) this.findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
			this.registerForContextMenu(playButton);
		}

		// Set click listener on pause button - first find pause button
		if (pauseButton == null) {
			pauseButton = (ImageButton) this.findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
			this.registerForContextMenu(pauseButton);
		}

		// Set long-click for buttons
		if (buttonsView == null) {
			buttonsView = this.findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			this.registerForContextMenu(buttonsView);
		}
		
		 // Determine podcast id
		if (podcastId == -1) {
			// A podcastId below zero later gives the app name as the action bar title.
			podcastId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev128364.app130095.Podcast2447");
		}

	    // Set up navigation for action bar
	    ActionBar actionBar = this.getSupportActionBar();
	    if (actionBar != null) {
	    	// Enable Up navigation
		    ActionBarHelper.setupActionBar(actionBar, true, themeHelper.getStyle(this, "list"));

		    // Set action bar title, if defined
			if (podcastId >= 0) {
				ActionBarHelper.setTitle(actionBar, ActionBarHelper.getTitle(this, podcastId));
			}
			else {
				ActionBarHelper.setTitle(actionBar, this.getString(R.string.app_name));
			}
	    }

	    // Set color on frosting image
	    View frostingView = this.findViewById(R.id.background_frosting);
	    if (frostingView != null) {
	    	frostingView.setBackgroundColor(0x7f333333);
	    }

		// Set current track
	    if (savedInstanceState != null) {
			// Bundle.getInt yields 0 when "Track" is absent. The track is shown only if a playlist
			// is already set.
			currentTrack = savedInstanceState.getInt("Track");
			if ( (playlist != null)&&(currentTrack != -1) ) {
				showTrack(currentTrack);
			}
		}
	    if ( (playlist != null)&&(currentTrack == -1) ) {
		    Intent intent = this.getIntent();
			if (intent != null) {
				// -1 is the default when the intent has no TRACK_INDEX, and showTrack then shows
				// nothing for it unless the playlist returns an item.
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				this.playlist = Podcast2447_PlaylistManager.getCurrentPlaylist();
				showTrack(trackIndex);
			}
	    }
		
	    // Notify activity tracker
        ActivityTracker.onCreate(this);

	    // Hardware volume keys adjust the music stream while this activity is in front.
	    this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    // Entries are added only when both a cache and a playlist are present. A remote item that
	    // is not cached gets the download, cancel, stream, pause and stop entries. Any other item
	    // gets the play, pause and stop entries. Rewind and delete are then added from the seek
	    // bar and the cache state.
	    super.onCreateContextMenu(menu, v, menuInfo);
	    if (menu != null) {
	    	menu.setHeaderTitle(R.string.audio_context_menu_title);
		    if ( (audioCache != null)&&(playlist != null) ) {
		    	AudioItem item = playlist.getItem(currentTrack);
		    	boolean remoteNotCached = ( (item != null)&&(item.isRemote())&&(!audioCache.isCached(getCurrentFileUrl())) );
		    	if (remoteNotCached) {
			    	// The download entries need the global switch and a cache state that
			    	// isDownloadable accepts. Cancel appears only while the file is QUEUED or
			    	// DOWNLOADING.
			    	if ( (downloadEnabled)&&(this.isDownloadable(getCurrentFileUrl()))) {
				        Podcast2447_Episode.addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
				        Podcast2447_Episode.addMenuItem(menu, 12, R.string.audio_context_menu_download);
			    	}

			    	if (this.isQueuedOrDownloading(getCurrentFileUrl())) {
			    		Podcast2447_Episode.addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
			    	}

			    	boolean isStreamable = false;
			        String fileName = this.getCurrentFileUrl();
		    		if (audioCache != null) {
		    			CacheState state = audioCache.getStatus(fileName);
		    			// Stream is not offered while the file is STREAMING, DOWNLOADING,
		    			// DOWNLOADED, PLAYING or PAUSED. A QUEUED file can still be streamed.
		    			isStreamable = ( (state != CacheState.STREAMING)&&(state != CacheState.DOWNLOADING)&&(state != CacheState.DOWNLOADED)&&(state != CacheState.PLAYING)&&(state != CacheState.PAUSED) );
		    		}
		    		if (isStreamable) {
		    			Podcast2447_Episode.addMenuItem(menu, 14, R.string.audio_context_menu_stream);
		    		}
		        	
		        	// Pause needs the shown track to be playing. Stop also accepts a paused state.
		        	if ( (this.isPlayingCurrentTrack())&&(audioService.isPlaying()) ) {
		        		Podcast2447_Episode.addMenuItem(menu, 16, R.string.audio_context_menu_pause);
		        	}

		        	if ( (this.isPlayingCurrentTrack())&&(audioService.isPlaying()||audioService.isPaused()) ) {
		        		Podcast2447_Episode.addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		        	}
		    	}
		    	else if (audioService != null) {
		        	// Play is offered when the service is on another track or list, or is not
		        	// playing.
		        	if (!this.isPlayingCurrentTrack() || !audioService.isPlaying()) {
		        		Podcast2447_Episode.addMenuItem(menu, 15, R.string.audio_context_menu_play);
		        	}
		        	if ( (this.isPlayingCurrentTrack())&&(audioService.isPlaying()) ) {
		        		Podcast2447_Episode.addMenuItem(menu, 16, R.string.audio_context_menu_pause);
		        	}
		        	if ( (this.isPlayingCurrentTrack())&&(audioService.isPlaying()||audioService.isPaused()) ) {
		        		Podcast2447_Episode.addMenuItem(menu, 17, R.string.audio_context_menu_stop);
		        	}
		    	}
		    	else {
		    		if (!this.isPlayingCurrentTrack() || !audioService.isPlaying()) {
		        		Podcast2447_Episode.addMenuItem(menu, 15, R.string.audio_context_menu_play);
		        	}
		    	}
		    	
		    	// Uses the seekBar field as it stands, so no rewind entry appears after onStop
		    	// until the seek bar has been looked up again.
		    	if ( (seekBar != null)&&(seekBar.getProgress() > 0) ) {
	    			Podcast2447_Episode.addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
		    	}
		    	
		    	// Unlike the options menu, delete here needs only a cached file, not a remote
		    	// item.
		    	if (audioCache.isCached(getCurrentFileUrl())) {
	    			Podcast2447_Episode.addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		    	}
		    }
	    }
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Dialog id 0 is built by DialogFactory, and other ids fall back to the superclass.
		Dialog dialog = null;
		switch(id) {
			case 0:
				dialog = DialogFactory.create(this);
				break;
			default:
				// Unknown dialog type
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflates the menu and keeps references to the goto, download, cancel and delete items
		// for the update methods. The share item is wired only when showShare is set.
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Set menu visibility  based on whether share option is used
		MenuItem shareItem;

		// Keep references to the menu items
		this.gotoCurrentTrackItem = menu.findItem(R.id.goto_current_track);
		this.downloadItem = menu.findItem(R.id.download);
		this.cancelDownloadItem = menu.findItem(R.id.cancel_download);
		this.deleteItem = menu.findItem(R.id.delete);
		if (showShare) {
			// Determine sharing text based on whether there is a current playlist
			shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				// Set sharing intent
				ShareActionProvider shareProvider = (ShareActionProvider)shareItem.getActionProvider();
				if (shareProvider != null) {
					// Set history filename
					shareProvider.setShareHistoryFileName("share_history.xml");

					// Check if there is a current track
					String trackName = "";
					// The share text is the title, then an optional parenthesis of artist, album
					// and date, then the URI. For example, artist "Host" with no album and a date
					// that parses gives "Title (Host, formatted date) uri". A date that cannot be
					// parsed is left out. Without a playlist the activity title is shared.
					String activityTitle = this.getTitle().toString();
				    if ( (playlist != null) ) {
				    	AudioItem item = playlist.getItem(currentTrack);
				    	if (item != null) {
				    		trackName = item.getTitle();
							String artist = item.getArtist();
							String album = item.getAlbum();
							String dateString = item.getDate();
							boolean hasArtist = ( (artist != null)&&(artist.length() > 0) );
							boolean hasAlbum = ( (album != null)&&(album.length() > 0) );
							boolean hasDate = ( (dateString != null)&&(dateString.length() > 0) );
							if (hasArtist||hasAlbum||hasDate) {
								trackName += " (";
								if (hasArtist) {
									trackName += artist;
									if (hasAlbum) {
										trackName += ", " + album;
									}
									if (hasDate) {
										Date date = DateParser.parse(dateString);
										if (date != null) {
											trackName += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else if (hasAlbum) {
									trackName += album;
									if (hasDate) {
										Date date = DateParser.parse(dateString);
										if (date != null) {
											trackName += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								}
								else if (hasDate) {
									Date date = DateParser.parse(dateString);
									if (date != null) {
										trackName += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								trackName += ")";
							}
							trackName += " " + item.getUri();
				    	}
				    }
				    else {
				    	trackName = activityTitle;
				    }
	
				    // Set sharing intent
				    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				    shareIntent.setType("text/plain");
				    shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.listening_to, trackName));
				    // ShareActionProvider ranks target apps using the history kept in the file
				    // named above.
				    shareProvider.setShareIntent(shareIntent);
				}
			}
		}
		else {
			// Remove share menu item from menu
			menu.removeItem(R.id.share);
		}

		// Let the action bar helper add its menu items
		ActionBarHelper.inflateCommonMenu(inflater, menu, true);

		// Return default behavior otherwise
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	protected void onDestroy() {
        // The frosting image's drawables are released after super.onDestroy has run.
        ActivityTracker.onDestroy(this);
		super.onDestroy();

		if (frostingImage != null) {
			frostingImage.setImageDrawable(null);
			frostingImage.setBackgroundDrawable(null);
			frostingImage = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent makes later getIntent calls, such as the one in onStart, see the new extras.
		// The playlist is replaced only when the manager has one, and an intent without a track
		// index leaves the shown track unchanged.
		if (intent != null) {
			this.setIntent(intent);
	
			// Get the playlist from the manager
			Playlist playlist = Podcast2447_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				this.playlist = playlist;
			}
			// Get the current track from the intent
			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				this.showTrack(trackIndex);
			}
		}
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {

    	// Mirrors the context menu's actions. The download item here never requests autoplay.
    	// Items not matched by the switch go to ActionBarHelper first and to the superclass only
    	// if it does not handle them.
    	boolean result = true;
        switch (item.getItemId()) {
	        case R.id.stop:
	        	// Stop audio service
	        	if (this.isPlayingFromPlaylist()) {
					Intent stopIntent = new Intent("com.mivorio.dev128364.app130095.audio.action.STOP", null, getApplicationContext(), AudioService.class);
					startService(stopIntent);
	        	}
	        	break;
		    case R.id.preferences:
		    	startActivity(new Intent(this, PodcastPreferences.class));
		    	break;
	        case R.id.download:
	        	if (audioCache != null) {
	        		audioCache.queueDownload(getCurrentFileUrl(), false, false);
	        	}
	        	else {
	    			Intent service = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	    			service.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", getCurrentFileUrl());
	    			service.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false);
	    			startService(service);
	        	}
	        	break;
	        case R.id.cancel_download:
	        	if (audioCache != null) {
	        		audioCache.cancelDownload(getCurrentFileUrl());
	        	}
	        	break;
	        case R.id.goto_current_track:
	        	if (playlist != null) {
	        		// Jumps to the playlist's current index. -1 means there is no current track,
	        		// and a toast reports that.
	        		int currentTrackInPlaylist = playlist.getCurrentIndex();
	        		if (currentTrackInPlaylist != -1) {
	        			showTrack(currentTrackInPlaylist);
	        		}
	        		else {
						Toast.makeText(Podcast2447_Episode.this, R.string.no_current_track, Toast.LENGTH_LONG).show();
	        		}
	        	}
	        	else {
	        		Toast.makeText(Podcast2447_Episode.this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
	        	}
	        	break;
	        case R.id.rewind:
	        	if (this.isPlayingFromPlaylist()) {
		        	audioService.seekTo(0);
		        	if ( (audioCache != null)&&(this.playlist != null) ) {
		        		AudioItem currentItem = playlist.getCurrentItem();
		        		if (currentItem != null) {
		        			audioCache.setProgress(currentItem.getUri(), 0);
		        		}
		        	}
		        	if ( (this.getSeekBar() != null)&&(this.isPlayingCurrentTrack()) ) {
		        		seekBar.setProgress(0);
		        		setCurrentTime("0:00");
		        	}
	        	}
	        	break;
	        case R.id.delete:
	        	if (audioCache != null) {
	        		audioCache.deleteAudio(getCurrentFileUrl());
	        	}
	        	else {
	    			Intent service = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	    			service.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", getCurrentFileUrl());
	    			startService(service);
	        	}
	        	break;
	        default:
	        	if (!ActionBarHelper.handleMenuItem(this, item)) {
	        		result = super.onOptionsItemSelected(item);
	        	}
	        	break;
		}
        return result;
    }
	@Override
	protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
	}

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }
	@Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		// Recomputes visibility each time the menu is shown, by the same rules as
		// updateGotoMenuItem and updateMenuItems. The download, cancel and delete items also
		// require downloadEnabled, and all three are hidden when there is no cache or playlist.
		if (gotoCurrentTrackItem != null) {
			// Enable item if playing from current playlist and not viewing current podcast
			if ( (playlist != null)&&(audioService != null) ) {
				boolean playingFromThisPlaylist = playlist.isSameList(audioService.getPlaylist());
				// This local hides the field, which is read as this.currentTrack in the
				// comparison.
				int currentTrack = playlist.getCurrentIndex();
				gotoCurrentTrackItem.setVisible( (playingFromThisPlaylist)&&(currentTrack != -1)&&(currentTrack != this.currentTrack) );
			}
			else {
				gotoCurrentTrackItem.setVisible(false);
			}
		}
		if ( (downloadEnabled)&&(audioCache != null)&&(playlist != null) ) {
			// Show menu item if download is enabled and passes test
			String uri = this.getCurrentFileUrl();
			AudioItem item = playlist.getItem(currentTrack);
			boolean isDownloadable = ( (item != null)&&(item.isRemote())&&(!audioCache.isCached(uri)) );
			if (downloadItem != null) {
				this.downloadItem.setVisible(isDownloadable ? this.isDownloadable(uri) : false);
			}
			if (cancelDownloadItem != null) {
				this.cancelDownloadItem.setVisible(isDownloadable ? this.isQueuedOrDownloading(uri) : false);
			}
			if (deleteItem != null) {
				this.deleteItem.setVisible( ( (item != null)&&(item.isRemote()) ) ? audioCache.isCached(this.getCurrentFileUrl()) : false);
			}
		}
		else {
			if (downloadItem != null) {
				downloadItem.setVisible(false);
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(false);
			}
			if (deleteItem != null) {
				deleteItem.setVisible(false);
			}
		}
		// Otherwise, establish default behavior
        return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
	}
    
    @Override
	public Object onRetainNonConfigurationInstance() {
	    return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    // Saved after super so that onCreate can restore the shown track on recreation.
	    outState.putInt("Track", this.currentTrack);
	}
	
	@Override
	protected void onStart() {
		// Loads the playlist from the manager if there is none, then shows the saved track or else
		// the intent's track. It then reads the default play mode, binds both services and
		// registers the receivers. The final updateSeekBar acts only if the audio service handle
		// is already set.
		super.onStart();
		ActivityTracker.onStart(this);

		// Get the current playlist from the manager
		Intent intent;
		if ( (this.playlist == null) ) {
			playlist = Podcast2447_PlaylistManager.getCurrentPlaylist();
		}
		if ( (this.playlist != null)) {
	    	if (currentTrack != -1) {
	    		showTrack(currentTrack);
	    	}
	    	else {
				// Get the current track from the intent
			    intent = this.getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						showTrack(trackIndex);
					}
				}
	    	}
		}
		
		// Get the default play mode
		this.playbackMode = PodcastPreferences.getDefaultPlayMode(this);

		// Bind to audio service
		if ( (!audioServiceBound)&&(!audioServiceBinding) ) {
			audioServiceBinding = true;
			Intent startIntent = new Intent("com.mivorio.dev128364.app130095.audio.action.START", null, getApplicationContext(), AudioService.class);
			// This is the same player type value that startPlayback sends and AudioServiceReceiver
			// accepts.
			startIntent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
			bindService(startIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}
		
		// Bind to cache service
		if ( (!cacheServiceBound)&&(!cacheServiceBinding) ) {
			cacheServiceBinding = true;
			// The cache bind is guarded by its own pair of flags, so it proceeds independently of
			// the audio bind.
			bindService(new Intent("com.mivorio.dev128364.app130095.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
		}

        // Set up receivers
	    if (audioServiceReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED");
			filter.addAction("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev128364.app130095.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioServiceReceiver = new AudioServiceReceiver(Podcast2447_Episode.this);
			if (audioServiceReceiver != null) {
				this.registerReceiver(audioServiceReceiver, filter);
			}
		}
	    
	    if (this.fileDownloaderReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app130095.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev128364.app130095.FileDownloader.broadcast.PROGRESS");
			filter.addAction("com.mivorio.dev128364.app130095.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev128364.app130095.FileDownloader.broadcast.ERROR");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.fileDownloaderReceiver = new FileDownloaderReceiver(Podcast2447_Episode.this);
			if (fileDownloaderReceiver != null) {
				// Passing a permission means only senders that hold
				// AudioCacheService.BROADCAST_PERMISSION can deliver to this receiver.
				this.registerReceiver(fileDownloaderReceiver, filter, AudioCacheService.BROADCAST_PERMISSION, null);
			}
	    }

	    if (this.audioCacheReceiver == null) {
	    	IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE");
			filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE");
			filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED");
			filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR");
			filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED");
			filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADING");
		    filter.addCategory(Intent.CATEGORY_DEFAULT);
			this.audioCacheReceiver = new AudioCacheServiceReceiver(Podcast2447_Episode.this);
			if (audioCacheReceiver != null) {
				this.registerReceiver(audioCacheReceiver, filter);
			}
	    }

        this.updateSeekBar();
	}

    @Override
    protected void onStop() {
        // Saves the cache under the same file name that the LOADED broadcast is checked against,
        // either directly or with a SAVE_CACHE intent when no cache is bound. Both services are
        // then unbound and their handles nulled, and the receivers are unregistered. The status
        // text and seek bar references are dropped, so later calls look them up again.
        super.onStop();

		// Save cache to file
		if (audioCache != null) {
			audioCache.saveCache("Podcast2447_cache.dat");
		}
		else {
			Intent service = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
			service.putExtra("com.mivorio.dev128364.app130095.extra.FILENAME", "Podcast2447_cache.dat");
			startService(service);
		}
        
        // Disconnect from audio service
        if (audioServiceBound || audioServiceBinding) {
        	this.unbindService(audioConnection);
        	audioServiceBound = false;
        	audioServiceBinding = false;
			audioService = null;
        }

        // Disconnect from cache service
        if (cacheServiceBound || cacheServiceBinding) {
        	this.unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheServiceBinding = false;
			audioCache = null;
        }

        // Unregister receivers
        if (audioServiceReceiver != null) {
        	this.unregisterReceiver(audioServiceReceiver);
        	audioServiceReceiver = null;
        }
        if (fileDownloaderReceiver != null) {
        	this.unregisterReceiver(this.fileDownloaderReceiver);
        	fileDownloaderReceiver = null;
        }
        if (audioCacheReceiver != null) {
        	this.unregisterReceiver(this.audioCacheReceiver);
        	audioCacheReceiver = null;
        }
        
        // Set references to null
        statusText = null;
        seekBar = null;
        
        // Notify activity tracker
        ActivityTracker.onStop(this);
    }

	/** Handles broadcast events from the audio service */
	static class AudioServiceReceiver extends BroadcastReceiver {
		/**
		 * Holds the activity so that broadcasts can update its views. It is registered only
		 * between onStart and onStop.
		 */
		final Podcast2447_Episode episode;
		/**
		 * Constructs audio service receiver
		 * 
		 * @param episode reference to the episode activity
		 */
		public AudioServiceReceiver(Podcast2447_Episode episode) {
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED".equals(action)) {
				// Update listeners for playback status changes
				String stateName = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATE");
		    	int playerType = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 0);
		    	AudioItem item = intent.getParcelableExtra("com.mivorio.dev128364.app130095.extra.CURRENT_ITEM");
		    	// A state applies only for player type 2, when the playlist's current index is the
		    	// shown track and the broadcast item is that same track. Any other broadcast is
		    	// treated as another track playing. PlaybackState.valueOf requires the STATE extra
		    	// to name a constant exactly.
		    	if ( (playerType == 2)&&(episode.playlist != null)&&(item != null)&&(episode.playlist.getCurrentIndex() == episode.currentTrack)&&(item.isSameTrack(episode.playlist.getCurrentItem())) ) {
					// Handle state changes - start and stop audio when appropriate
		    		episode.applyPlaybackState(PlaybackState.valueOf(stateName));
					if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
						episode.updateGotoMenuItem();
					}
		    	}
		    	else {
		    		// Another track is playing - reset progress and buttons
		    		episode.resetProgress();
				    episode.updatePlayButtons(false);
					episode.stopTicker();
		    	}
			}
			// Update seek bar/timer and buttons for position changes
			else if ("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILE");
				if (episode.isCurrentFile(fileName)) {
					// The position defaults to 0. It is also stored in the cache, so
					// refreshCachedPosition can restore it later.
					int position = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
					// Update seek bar position
					if (episode.getSeekBar() != null) {
						episode.seekBar.setProgress(position);
						episode.setCurrentTime(TimeFormatter.formatTime(position));
					}
					if (episode.audioCache != null) {
						episode.audioCache.setProgress(fileName, position);
					}
				}
			}
			// Now playing text changes need no update here
			else if ("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			// Update to reflect change in current track
			else if ("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED".equals(action)) {
				int index = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", -1);
				// The view is redrawn only when the broadcast index differs from the shown track.
				if (index != episode.currentTrack) {
					episode.showTrack(index);
				}
			}
			// Update UI when error occurs in playback
			else if ("com.mivorio.dev128364.app130095.broadcast.ERROR".equals(action)) {
				// The error status is shown only while the audio service handle is set.
				if (episode.audioService != null) {
	        		episode.setStatusText(CacheState.ERROR);
				}
			}
		}
	}

	/** Receiver to handle broadcasts from the download service */
	static class FileDownloaderReceiver extends BroadcastReceiver {
		final Podcast2447_Episode episode;
		/**
		 * Constructs file downloader receiver
		 * 
		 * @param episode reference to the episode activity
		 */
		public FileDownloaderReceiver(Podcast2447_Episode episode) {
			this.episode = episode;
		}
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Change progress indicator in response to progress update
			if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.PROGRESS".equals(action)) {
			    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
			    // Progress is handled only for the shown file. With a known total the text shows
			    // bytes of total and the bar is sized by the same toProgressValue conversion for
			    // both numbers. Without a total only the bytes so far are shown.
			    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
			    	// Update progress indicator
			    	long downloadProgress = intent.getLongExtra("com.mivorio.dev128364.app130095.extra.PROGRESS_BYTES", 0);
			    	long totalSize = intent.getLongExtra("com.mivorio.dev128364.app130095.extra.TOTAL_BYTES", 0);
			    	if (totalSize > 0) {
			    		// Show bytes of total
		    			episode.showStatus(TimeFormatter.formatDownloadProgress(context, downloadProgress, totalSize, context.getString(R.string.downloading_x_of_y_bytesize)));
		    			episode.updateDownloadProgress(TimeFormatter.toProgressValue(downloadProgress), TimeFormatter.toProgressValue(totalSize));
			    	}
			    	else {
			    		// Show bytes processed
			    		episode.showStatus(TimeFormatter.formatDownloadProgress(context, downloadProgress, context.getString(R.string.downloading_x_bytesize)));
			    	}
			    	episode.updateMenuItems();
			    }
			}
			// Clear progress indicator on cancellation
			else if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.CANCELLED".equals(action)) {
			    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
			    // Cancellation and error both hide the bar and refresh the menus. An error with a
			    // message shows that message, and otherwise the generic ERROR text.
			    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
			    	// Clear the progress indicator and update download status
			    	episode.setStatusText(CacheState.CANCELLED);
			    	episode.hideDownloadProgress();
			    	episode.updateMenuItems();
			    }
			}
			// Hide progress indicator after an error
			else if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.ERROR".equals(action)) {
			    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
			    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
					String message = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
					if ( (message != null)&&(message.length() > 0) ) {
						episode.showStatus(context.getString(R.string.error_message, message));
					}
					else {
		        		episode.setStatusText(CacheState.ERROR);
					}
			    	// Clear the progress indicator and update download status
			    	episode.hideDownloadProgress();
			    	episode.updateMenuItems();
			    }
			}
		}
	}

	/** Receiver to handle broadcasts from the audio cache service */
	static class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast2447_Episode episode;
		/**
		 * Constructs audio cache receiver
		 * 
		 * @param episode reference to the episode activity
		 */
		public AudioCacheServiceReceiver(Podcast2447_Episode episode) {
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Received when cache is loaded
			if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILENAME");
				// Only the load of this activity's own cache file, the one written in onStop,
				// triggers a menu refresh.
				if ( (filename != null)&&(filename.equals("Podcast2447_cache.dat")) ) {
					// Update cache information when cache is loaded
					episode.updateMenuItems();
				}
			}
		
			// Received when download is started from the cache
			else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADING".equals(action)) {
			    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
			    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
			    	episode.updateMenuItems();
			    }
			}
		
			// Received when download completes or file is already in cache
			else if ( ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED".equals(action))||("com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) )  {
			    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
			    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
			    	// Clear the progress indicator and update menu items
			    	episode.hideDownloadProgress();
			    	episode.updateMenuItems();
			    	if (intent.getBooleanExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false)) {
				    	Intent playIntent = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
			    		episode.setStatusText(CacheState.PLAYING);
			    		episode.updateCacheStatus(fromUri, CacheState.PLAYING);
			    		playIntent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", episode.currentTrack);
			    		playIntent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
						episode.startAudioService(playIntent);
					}
					else {
						episode.setStatusText(CacheState.DOWNLOADED);
						episode.updateCacheStatus(fromUri, CacheState.DOWNLOADED);
					}
			    }
			}
		
			// Received on file deletion
			else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED".equals(action))  {
			    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
			    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
					episode.showStatus(context.getString(R.string.status_deleted));
					if (episode.handler != null) {
						// The deleted message stays for 4500 ms, and then an EpisodeStateUpdater
						// built with this receiver runs on the activity's handler.
						episode.handler.postDelayed(new EpisodeStateUpdater(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted),  Toast.LENGTH_LONG).show();
			    }
			}
		
			// Received on download cancellation
			else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED".equals(action))  {
			    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
			    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
			    	episode.setStatusText(CacheState.CANCELLED);
			    	episode.updateMenuItems();
			    }
			}
		
			// Received on download error
			else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR".equals(action)) {
			    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
			    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
					String message = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
					if ( (message != null)&&(message.length() > 0) ) {
						episode.showStatus(context.getString(R.string.error_message, message));
					}
					else {
		        		episode.setStatusText(CacheState.ERROR);
					}
					episode.updateMenuItems();
			    }
			}
		
			// Received when audio cache status changes
			else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE".equals(action))  {
			    // This action names its file in the FILE extra rather than FROM_URI.
			    // CacheState.valueOf requires the STATUS extra to name a constant exactly.
			    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILE");
			    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
				    String statusName = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATUS");
				    if (statusName != null) {
				    	CacheState newStatus = CacheState.valueOf(statusName);
			    		episode.setStatusText(newStatus);
			    		episode.updateMenuItems();
				    }
			    }
			}
		}
	}
}
