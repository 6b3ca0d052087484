/*
 * Shows one playlist episode and controls its playback and offline copy. In onStart the activity
 * binds to an audio service and a cache service and registers three broadcast receivers; onStop
 * undoes all of this. loadTrack fills the screen for an index and stores it in currentTrack.
 * getCurrentUri and almost every handler use that value to decide whether a broadcast or a menu
 * action concerns the episode on screen. playTrack chooses between playing a local or cached file,
 * streaming, or queuing a download. The menus and receivers keep the status text, seek bar,
 * play/pause buttons and download items in line with the state the services report.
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
 * The fields that the listener, connection and updater objects reach are package-private, and each
 * of those objects is built with this activity. Both service references stay null until a
 * connection delivers them and are nulled again in onStop, so every method null-checks them before
 * use.
 */
public class Podcast2446_Episode extends SherlockActivity {
	/**
	 * Gates the download entries in onCreateContextMenu and the download, cancel and delete items
	 * in onPrepareOptionsMenu; it is static, so the value is shared by every instance.
	 */
	private static boolean downloadsEnabled = true;

	/**
	 * Actions sent to AudioService through startService or bindService.
	 */
	private static final String ACTION_PAUSE = "com.mivorio.dev128364.app130095.audio.action.PAUSE";
	private static final String ACTION_STOP = "com.mivorio.dev128364.app130095.audio.action.STOP";
	private static final String ACTION_PLAY = "com.mivorio.dev128364.app130095.audio.action.PLAY";
	private static final String ACTION_START = "com.mivorio.dev128364.app130095.audio.action.START";

	/**
	 * Actions sent to AudioCacheService; the download and delete actions are used only as intent
	 * fallbacks when cacheService is not bound.
	 */
	private static final String ACTION_DOWNLOAD = "com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD";
	private static final String ACTION_CACHE = "com.mivorio.dev128364.app130095.AudioCache.action.START";
	private static final String ACTION_DELETE = "com.mivorio.dev128364.app130095.AudioCache.action.DELETE";
	/**
	 * Extra keys shared by outgoing intents and incoming broadcasts; receivers compare
	 * EXTRA_FROM_URI with getCurrentUri to ignore broadcasts about other episodes.
	 */
	private static final String EXTRA_FILENAME = "com.mivorio.dev128364.app130095.extra.FILENAME";
	private static final String EXTRA_FROM_URI = "com.mivorio.dev128364.app130095.extra.FROM_URI";
	private static final String EXTRA_AUTOPLAY = "com.mivorio.dev128364.app130095.extra.AUTOPLAY";
	private static final String EXTRA_PLAYER_TYPE = "com.mivorio.dev128364.app130095.extra.PLAYER_TYPE";

	/**
	 * Static, so one helper serves every instance; onCreate uses it to style the action bar.
	 */
	private static StyleHelper styleHelper = new StyleHelper();
	/**
	 * Stays -1 until onCreate resolves it through ActionBarHelper.getActivityIndex; a negative
	 * result makes the action bar show the app name instead of a podcast title.
	 */
	int podcastId = -1;
	private TextView statusText;

	/**
	 * Index into playlist of the episode on screen, or -1 before any track loads;
	 * onSaveInstanceState stores it under "Track" and onCreate restores it.
	 */
	int currentTrack = -1;
	private View buttonsView;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageView artView;

	/**
	 * audioBinding becomes true just before bindService so onStart and startAudioService never
	 * bind twice while a connection is pending; onStop clears both flags whichever one was set.
	 */
	boolean audioBound;
	private boolean audioBinding;
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;
	/**
	 * Follows the same bound/binding rule as the audio fields; cacheService stays null until the
	 * cache connection supplies it.
	 */
	boolean cacheServiceBound;
	private boolean cacheBinding;
	AudioCacheService cacheService;
	private AudioCacheServiceReceiver cacheReceiver;
	boolean timeHidden;
	/**
	 * Cached lazily by getSeekBar and nulled in onStop; updateSeekBarProgress always looks it up
	 * again.
	 */
	SeekBar seekBar;
	TextView currentTimeText;
	private TextView totalTimeText;
	private MenuItem gotoTrackItem;
	private MenuItem downloadItem;
	private MenuItem cancelDownloadItem;
	private MenuItem deleteItem;
	private boolean shareEnabled = false;
	private FileDownloaderReceiver fileDownloaderReceiver;
	/**
	 * Starts as STREAM and is overwritten in every onStart from
	 * PodcastPreferences.getDefaultPlayMode; context item 15 plays with this mode.
	 */
	PlayMode streamMode = PlayMode.STREAM;

	/**
	 * Looked up lazily by the receivers the first time a download broadcast for the current
	 * episode arrives.
	 */
	ProgressBar downloadProgress;

	/**
	 * Created with the activity, so delayed tasks posted through it run on the thread that built
	 * the activity.
	 */
	final Handler handler = new Handler();
	/**
	 * playListener is attached to the play button, and to the buttons container while nothing
	 * plays; pauseListener replaces it while playing.
	 */
	private EpisodeButtonClickListener playListener = new EpisodeButtonClickListener(this, (byte) 0);
	private EpisodeClickListener pauseListener = new EpisodeClickListener(this, (byte) 0);
	private ServiceConnection audioConnection = new EpisodePlaybackConnection(this);
	private ServiceConnection cacheConnection = new EpisodeCacheConnection(this);
	/**
	 * Started when playback pauses and stopped when it plays, stops or prepares.
	 */
	private RepeatingTask pulseAnimator = new RepeatingTask(new EpisodeVisibilityToggle(this));

	/**
	 * Taken from Podcast2446_PlaylistManager in onStart, and replaced in onNewIntent when the
	 * manager holds a playlist.
	 */
	Playlist playlist;
	/**
	 * Posted on the seek bar one second after each updateSeekBarProgress call while the service
	 * reports that it is playing.
	 */
	Runnable positionUpdater = new EpisodeProgressUpdater(this);

	/**
	 * Callers check this method's result and then use the seekBar field directly, which works only
	 * because this method assigns the field it returns.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar) findViewById(R.id.seekbar);
		}
		return seekBar;
	}

	/**
	 * Prefers the cache service's status for the file and falls back to defaultState when the
	 * service is unbound or reports NONE. For example, a file the cache marks STREAMING shows
	 * STREAMING, while a file with status NONE shows the given PLAYING.
	 */
	final CacheState resolveState(String file, CacheState defaultState) {
		CacheState state = cacheService != null ? cacheService.getStatus(file) : CacheState.NONE;
		return state != CacheState.NONE ? state : defaultState;
	}

	/**
	 * When playlist is null or getItem returns null, nothing changes and currentTrack keeps its
	 * old value. Otherwise it rewrites every text view, the cached status and progress, the menu
	 * items and the play/pause state for the new index.
	 */
	void loadTrack(int index) {
		if (playlist != null) {
			AudioItem item = playlist.getItem(index);
			if (item != null) {
				currentTrack = index; // important - this is needed by getCurrentUri()
				String title = item.getTitle();
				String description = item.getDescription();
				String date = "";

				// A date that DateParser can read is shown relative to now at minute resolution
				// with abbreviations; a date it cannot read is shown as the raw string; an empty
				// date hides the date view.
				if (item.getDate() != null && item.getDate().length() > 0) {
					Date parsedDate = DateParser.parse(item.getDate());
					Date now = new Date();
					if (parsedDate != null) {
						date = DateUtils.getRelativeTimeSpanString(parsedDate.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
								DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
					} else {
						date = item.getDate();
					}
				}

				TextView titleText = (TextView) findViewById(R.id.title_text);
				if (titleText != null) {
					titleText.setText(title);
				}

				TextView trackText = (TextView) findViewById(R.id.track_text);
				// The position is passed 1-based: index 0 in a 12-item playlist passes 1 and 12 to
				// the x_of_y string.
				if (currentTrack != -1 && playlist != null) {
					String trackInfo = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
					if (trackText != null) {
						trackText.setText(trackInfo);
						trackText.setVisibility(View.VISIBLE);
					}
				} else {
					if (trackText != null) {
						trackText.setVisibility(View.GONE);
					}
				}

				TextView dateText = (TextView) findViewById(R.id.date_text);
				if (date != null && date.length() > 0) {
					if (dateText != null) {
						dateText.setText(date);
						dateText.setVisibility(View.VISIBLE);
					}
				} else {
					if (dateText != null) {
						dateText.setVisibility(View.GONE);
					}
				}

				TextView descriptionText = (TextView) findViewById(R.id.description_text);
				if (descriptionText != null) {
					if (description != null) {
						descriptionText.setText(description);
					} else {
						// A null description shows the no_description string rather than leaving
						// text from the previous track.
						descriptionText.setText(getString(R.string.no_description));
					}
				}

				String artist = "";
				TextView artistHeading = (TextView) findViewById(R.id.artist_heading);
				View artistLine = findViewById(R.id.artist_line);
				TextView artistText = (TextView) findViewById(R.id.artist_text);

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
				} else {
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

				// The cached status and saved position are applied before the playback-state block
				// below, so a live state from the audio service overrides them.
				refreshCacheState(item.getUri());
				updateProgressFromCache(item.getUri());

				// Durations are stored in seconds while the seek bar counts milliseconds: 1800 s
				// gives a maximum of 1,800,000. A zero duration leaves the previous maximum and
				// total time in place.
				if (item.getDurationSeconds() > 0) {
					setTotalTime(TimeFormatter.formatDuration(item.getDurationSeconds()));
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDurationSeconds() * 1000);
					}
				}

				updateGotoTrackItem();
				updateDownloadItems();

				// Repeats the state handling of AudioServiceReceiver so that a freshly loaded
				// track shows the service's current state without waiting for the next
				// STATE_CHANGED broadcast.
				if (audioService != null) {
					updatePlayPauseButtons(audioService.isPlaying());

					PlaybackState state = audioService.getPlaybackState();
					if (state == PlaybackState.Playing) {
						updateSeekBarProgress();
						stopStatusAnimation();
						updateStatus(resolveState(getCurrentUri(), CacheState.PLAYING));
					} else if (state == PlaybackState.Paused) {
						startStatusAnimation();
						updateStatus(CacheState.PAUSED);
					} else if (state == PlaybackState.Stopped) {
						resetProgress();
						stopStatusAnimation();
						updateStatus(resolveState(getCurrentUri(), CacheState.STOPPED));
					} else if (state == PlaybackState.Preparing) {
						stopStatusAnimation();
						if (playlist != null) {
							AudioItem currentItem = playlist.getItem(currentTrack);
							if (currentItem != null && currentItem.isRemote()) {
								boolean isCached = cacheService != null && cacheService.isCached(currentItem.getUri());
								if (!isCached) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
				}

				String podcastTitle = ActionBarHelper.getTitle(this, podcastId);
				String statsTitle = "Podcast (" + podcastTitle + ")";
			}
		}
	}

	/**
	 * startService runs on every call so the service keeps running beyond the binding. A bind
	 * happens only when neither bound nor binding; otherwise no new connection is made, so the
	 * seek bar is refreshed here instead.
	 */
	private void startAudioService(Intent intent) {
		startService(intent);
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		} else {
			updateSeekBarProgress();
		}
	}

	/**
	 * The context menu is rebuilt on every long press and several branches can request the same
	 * id, so items are added only if absent.
	 */
	private static void addMenuItem(ContextMenu menu, int id, int titleId) {
		// Avoid adding the same item twice
		if (menu.findItem(id) == null) {
			menu.add(0, id, 0, titleId);
		}
	}

	/**
	 * Does nothing unless the playlist is loaded and currentTrack is a valid index. A local file
	 * or asset plays at once. A live stream or non-remote item is ignored. A remote item plays if
	 * cached, streams in STREAM mode, or else gets queued for download. In every playing or
	 * downloading path, the seek bar position is sent as SEEK_TO and saved as cache progress so
	 * playback resumes there.
	 */
	void playTrack(PlayMode mode) {
		if (playlist != null && playlist.isValidIndex(currentTrack)) {
			if (audioService != null) {
				// Only try to set the playlist if the audio service is available.
				audioService.setPlaylist(playlist);
				// The playlist, player type and auto-advance are pushed only to a bound service;
				// if it is still binding, only the intent extras below carry the track and player
				// type.
				audioService.setPlayerType(2);
				audioService.setAutoAdvance(true);
			}

			AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
				if (item.isLocalFile() || item.isAsset()) {
					Intent intent = new Intent(ACTION_PLAY, null, getApplicationContext(),
							AudioService.class);
					intent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", currentTrack);
					intent.putExtra(EXTRA_PLAYER_TYPE, 2);
					int seekTo = getSeekPosition();
					intent.putExtra("com.mivorio.dev128364.app130095.extra.SEEK_TO", seekTo);

					if (cacheService != null) {
						cacheService.setProgress(item.getUri(), seekTo);
					}

					updateStatus(CacheState.PLAYING);
					startAudioService(intent);
				} else if (item.isLiveStream() || !item.isRemote()) {
					// Nothing to do
				} else if (cacheService != null) {
					boolean isCached = cacheService.isCached(item.getUri());
					if (isCached) {
						Intent intent = new Intent(ACTION_PLAY, null, getApplicationContext(),
								AudioService.class);
						intent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", currentTrack);
						intent.putExtra(EXTRA_PLAYER_TYPE, 2);
						int seekTo = getSeekPosition();
						intent.putExtra("com.mivorio.dev128364.app130095.extra.SEEK_TO", seekTo);

						cacheService.setProgress(item.getUri(), seekTo);

						// The label reflects what the service is actually doing with this file. A
						// cached file the service is still streaming is labelled STREAMING, and a
						// streamed request for a file the service plays locally is labelled
						// PLAYING.
						if (audioService != null && isCurrentFile(audioService.getCurrentUri()) && audioService.isStreaming()) {
							updateStatus(CacheState.STREAMING);
						} else {
							updateStatus(CacheState.PLAYING);
						}
						startAudioService(intent);
					} else if (mode == PlayMode.STREAM) {
						Intent intent = new Intent(ACTION_PLAY, null, getApplicationContext(),
								AudioService.class);
						intent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", currentTrack);
						intent.putExtra(EXTRA_PLAYER_TYPE, 2);
						int seekTo = getSeekPosition();
						intent.putExtra("com.mivorio.dev128364.app130095.extra.SEEK_TO", seekTo);

						cacheService.setProgress(item.getUri(), seekTo);

						if (audioService != null && isCurrentFile(audioService.getCurrentUri()) && audioService.isPlayingLocal()) {
							updateStatus(CacheState.PLAYING);
						} else {
							updateStatus(CacheState.STREAMING);
						}
						startAudioService(intent);
					} else if (canDownload(item.getUri())) {
						String uri = item.getUri();
						if (uri != null && uri.length() > 0) {
							if (StorageUtils.isExternalStorageAvailable()) {
								int seekTo = getSeekPosition();
								cacheService.setProgress(item.getUri(), seekTo);
								boolean started = cacheService.queueDownload(uri, false, true);
								if (!started) {
									Toast.makeText(this, R.string.error_unable_to_start_download,
											Toast.LENGTH_LONG).show();
								}
							} else {
								Toast.makeText(this,
										R.string.error_external_storage_not_available,
										Toast.LENGTH_LONG).show();
							}
						}
					}
				} else {
					Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * STOPPED and READY clear the status line instead of showing a label; every other state shows
	 * its display text.
	 */
	void updateStatus(CacheState state) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			if (state == CacheState.STOPPED || state == CacheState.READY) {
				statusText.setText("");
			} else {
				statusText.setText(state.getDisplayText(this));
			}
		}
	}

	/**
	 * Exactly one of the play and pause buttons is visible. The container's click listener is
	 * swapped too, so tapping anywhere in it does the opposite of the current state.
	 */
	private void updatePlayPauseButtons(boolean isPlaying) {
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}

		if (buttonsView != null) {
			buttonsView.setOnClickListener(isPlaying ? pauseListener : playListener);
		}
		if (playButton != null) {
			playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility(isPlaying ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Returns true unless the file is QUEUED, DOWNLOADING, DOWNLOADED or PLAYING. NONE or
	 * CANCELLED allow a download, for example. Without a bound cache service it returns false.
	 */
	private boolean canDownload(String uri) {
		if (cacheService != null) {
			CacheState current = cacheService.getStatus(uri);
			return current != CacheState.QUEUED
					&& current != CacheState.DOWNLOADING
					&& current != CacheState.DOWNLOADED
					&& current != CacheState.PLAYING;
		} else {
			return false;
		}
	}

	/**
	 * True when the bound audio service holds the same list as this screen, whatever track it is
	 * on.
	 */
	private boolean isPlayingFromPlaylist() {
		return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
	}

	private boolean isQueuedOrDownloading(String uri) {
		if (cacheService != null) {
			CacheState current = cacheService.getStatus(uri);
			return current == CacheState.QUEUED || current == CacheState.DOWNLOADING;
		} else {
			return false;
		}
	}

	/**
	 * Narrower than isPlayingFromPlaylist: the service must also be on the track shown here.
	 */
	private boolean isCurrentTrackActive() {
		return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist())
				&& audioService.getTrackIndex() == currentTrack;
	}

	/**
	 * A null or empty name never matches, so broadcasts without a FILE extra are ignored even when
	 * getCurrentUri returns an empty string.
	 */
	final boolean isCurrentFile(String file) {
		return file != null && file.length() > 0 && file.equals(getCurrentUri());
	}

	/**
	 * Acts only when the service is on this playlist and this track. The cache is marked PAUSED
	 * before the pause intent goes out, so the stored status is already PAUSED when the service
	 * reacts.
	 */
	final void pausePlayback() {
		boolean playingFromPlaylist = audioService != null && playlist != null
				&& playlist.isSameList(audioService.getPlaylist());
		if (playingFromPlaylist && audioService.getTrackIndex() == currentTrack) {
			if (cacheService != null) {
				cacheService.setStatus(getCurrentUri(), CacheState.PAUSED);
			}

			startService(new Intent(ACTION_PAUSE, null, getApplicationContext(), AudioService.class));
		}
	}

	final void setStatusText(String text) {
		if (statusText == null) {
			statusText = (TextView) findViewById(R.id.status_text);
		}
		if (statusText != null) {
			statusText.setText(text);
		}
	}

	/**
	 * Returns the seek bar progress in the bar's milliseconds, or 0 when the layout has no seek
	 * bar.
	 */
	private int getSeekPosition() {
		int seekTo = 0;
		SeekBar seekBar = getSeekBar();
		if (seekBar != null) {
			seekTo = seekBar.getProgress();
		}
		return seekTo;
	}

	final void refreshCacheState(String file) {
		if (cacheService != null) {
			updateStatus(cacheService.getStatus(file));
		}
	}

	/**
	 * Returns an empty string when no playlist is loaded; otherwise playlist.getItemUri decides
	 * for the current index, including -1.
	 */
	final String getCurrentUri() {
		if (playlist != null) {
			return playlist.getItemUri(currentTrack);
		}
		return "";
	}

	/**
	 * Only a positive saved offset moves the bar; 0 leaves the bar and time text as they are.
	 */
	final void updateProgressFromCache(String file) {
		if (cacheService != null) {
			int offset = cacheService.getProgress(file);
			if (offset > 0 && getSeekBar() != null) {
				seekBar.setProgress(offset);
				setCurrentTime(TimeFormatter.formatTime(offset));
			}
		}
	}

	/**
	 * The item shows only when the bound service plays from this playlist and the playlist's
	 * current index differs from the shown track. invalidateOptionsMenu runs only on a real
	 * change, so repeated calls do not rebuild the menu.
	 */
	final void updateGotoTrackItem() {
		if (gotoTrackItem != null) {
			boolean show = audioService != null && currentTrack != -1 && isPlayingFromPlaylist()
					&& (playlist == null || playlist.getCurrentIndex() != currentTrack);
			boolean changed = gotoTrackItem.isVisible() != show;
			if (changed) {
				gotoTrackItem.setVisible(show);
				invalidateOptionsMenu();
			}
		}
	}

	private void setTotalTime(String time) {
		if (totalTimeText == null) {
			totalTimeText = (TextView) findViewById(R.id.time_total);
		}
		if (totalTimeText != null) {
			totalTimeText.setText(time);
		}
	}

	/**
	 * For a remote track the cache lacks, download shows when canDownload allows it and cancel
	 * shows while QUEUED or DOWNLOADING; delete shows once the file is cached. Example: status
	 * DOWNLOADING shows only cancel. With no cache service or playlist, all three are hidden, and
	 * the menu is invalidated only if a visibility actually changed.
	 */
	final void updateDownloadItems() {
		if (cacheService != null && playlist != null) {
			String file = getCurrentUri();

			AudioItem item = playlist.getItem(currentTrack);
			boolean downloadableTrack = item != null && item.isRemote() && !cacheService.isCached(file);

			boolean changed = false;
			if (downloadItem != null) {
				boolean show = downloadableTrack && canDownload(file);
				boolean visible = downloadItem.isVisible();
				if (visible != show) {
					downloadItem.setVisible(show);
					changed = true;
				}
			}
			if (cancelDownloadItem != null) {
				boolean show = downloadableTrack && isQueuedOrDownloading(file);
				boolean visible = cancelDownloadItem.isVisible();
				if (visible != show) {
					cancelDownloadItem.setVisible(show);
					changed = true;
				}
			}
			if (deleteItem != null) {
				boolean show = item != null && item.isRemote() && cacheService.isCached(getCurrentUri());
				boolean visible = deleteItem.isVisible();
				if (visible != show) {
					deleteItem.setVisible(show);
					changed = true;
				}
			}
			if (changed) {
				invalidateOptionsMenu();
			}
		} else {
			boolean changed = false;
			if (downloadItem != null && downloadItem.isVisible()) {
				downloadItem.setVisible(false);
				changed = true;
			}
			if (cancelDownloadItem != null && cancelDownloadItem.isVisible()) {
				cancelDownloadItem.setVisible(false);
				changed = true;
			}
			if (deleteItem != null && deleteItem.isVisible()) {
				deleteItem.setVisible(false);
				changed = true;
			}
			if (changed) {
				invalidateOptionsMenu();
			}
		}
	}

	final void setCurrentTime(String time) {
		if (currentTimeText == null) {
			currentTimeText = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeText != null) {
			currentTimeText.setText(time);
		}
	}

	/**
	 * Puts the bar and time text back to the start; used when the service stops or another item
	 * takes over.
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

	/**
	 * Always looks the seek bar up again because onStop nulls the field. A prepared service on
	 * this exact track supplies the live position and duration; otherwise the cache's saved
	 * progress for the shown item is used. The listener is attached again and the buttons reset on
	 * every call.
	 */
	final void updateSeekBarProgress() {
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		if (seekBar != null && audioService != null) {
			final boolean isSameTrack = (playlist != null && playlist.isSameList(audioService.getPlaylist()))
					&& audioService.getTrackIndex() == currentTrack;
			if (audioService.isPrepared() && isSameTrack) {
				// The service's duration in milliseconds replaces the seconds-based maximum that
				// loadTrack set from the item metadata.
				seekBar.setMax(audioService.getDuration());
				int currentPos = audioService.getCurrentPosition();
				if (currentPos > 0) {
					seekBar.setProgress(currentPos);
					setCurrentTime(TimeFormatter.formatTime(currentPos));
				} else {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}

				int duration = audioService.getDuration();
				if (duration > 0) {
					setTotalTime(TimeFormatter.formatTime(duration));
				} else {
					setTotalTime("0:00");
				}
				// Schedules positionUpdater only while playing; a paused or stopped service leaves
				// the bar still.
				if (audioService.isPlaying()) {
					seekBar.postDelayed(positionUpdater, 1000);
				}
			} else {
				AudioItem item = playlist != null ? playlist.getItem(currentTrack) : null;
				if (cacheService != null && item != null) {
					int pos = cacheService.getProgress(item.getUri());
					if (pos > 0) {
						seekBar.setProgress(pos);
						setCurrentTime(TimeFormatter.formatTime(pos));
					} else {
						seekBar.setProgress(0);
						setCurrentTime("0:00");
					}
				} else {
					seekBar.setProgress(0);
				}
			}
			seekBar.setOnSeekBarChangeListener(new EpisodeSeekListener(this));
			// Shows pause only when the service plays this very track, so a screen for another
			// episode keeps showing play.
			boolean showPause = audioService.isPlaying() && isSameTrack;
			updatePlayPauseButtons(showPause);
		}
	}

	final void startStatusAnimation() {
		if (pulseAnimator != null) {
			pulseAnimator.start();
		}
	}

	/**
	 * Stopping also forces the current time visible, so it does not stay hidden whatever state the
	 * animation left it in.
	 */
	final void stopStatusAnimation() {
		if (pulseAnimator != null && currentTimeText != null) {
			pulseAnimator.stop();
			currentTimeText.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// The tracker is told first; finish then closes this screen directly.
		ActivityTracker.onBackPressed(this);
		finish();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		case 11:
			// Download file and play
			if (cacheService != null) {
				cacheService.queueDownload(getCurrentUri(), false, true);
			} else {
				Intent intent = new Intent(ACTION_DOWNLOAD, null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra(EXTRA_FROM_URI, getCurrentUri());
				intent.putExtra(EXTRA_AUTOPLAY, true);
				startService(intent);
			}
			break;
		case 12:
			// Cache file only
			if (cacheService != null) {
				cacheService.queueDownload(getCurrentUri(), false, false);
			} else {
				Intent intent = new Intent(ACTION_DOWNLOAD, null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra(EXTRA_FROM_URI, getCurrentUri());
				intent.putExtra(EXTRA_AUTOPLAY, false);
				startService(intent);
			}
			break;
		case 13:
			// Cancel download
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			break;
		case 14:
			// Play in streaming mode
			playTrack(PlayMode.STREAM);
			break;
		case 15:
			// Play in default playback mode
			playTrack(streamMode);
			break;
		case 16:
			// Pause
			if (isCurrentTrackActive()) {
				pausePlayback();
			}
			break;
		case 17:
			// Stop
			if (isPlayingFromPlaylist()) {
				startService(new Intent(ACTION_STOP, null, getApplicationContext(), AudioService.class));
			}
			break;
		case 18:
			// Rewind
			if (isPlayingFromPlaylist()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem current = playlist.getCurrentItem();
					if (current != null) {
						cacheService.setProgress(current.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			break;
		case 19:
			// Delete
			if (cacheService != null) {
				cacheService.deleteAudio(getCurrentUri());
			} else {
				Intent intent = new Intent(ACTION_DELETE, null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra(EXTRA_FROM_URI, getCurrentUri());
				startService(intent);
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		setContentView(R.layout.podcast_episode_podcast2446);

		TextView status = (TextView) findViewById(R.id.status_text);
		if (status != null) {
			try {
				// If ColorParser rejects the value, the status keeps the layout's colour.
				String colorValue = "#bebebe";
				int color = ColorParser.parseColor(colorValue);
				status.setTextColor(color);
			} catch (IllegalArgumentException e) {
				// Do nothing if color cannot be parsed
			}
		}

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(playListener);
			// Play, pause and the buttons container all open the same context menu on a long
			// press.
			registerForContextMenu(playButton);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseListener);
			registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}

		if (podcastId == -1) {
			podcastId = ActionBarHelper.getActivityIndex(this,
					"com.mivorio.dev128364.app130095.Podcast2446");
		}

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, true, styleHelper.getStyle(this, "list"));

			if (podcastId >= 0) {
				String title = ActionBarHelper.getTitle(this, podcastId);
				ActionBarHelper.setTitle(actionBar, title);
			} else {
				ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
			}
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(0x7F333333);
		}

		// A saved index is kept even without a playlist; onStart loads it once the playlist has
		// been fetched.
		if (icicle != null) {
			currentTrack = icicle.getInt("Track");
			if (playlist != null && currentTrack != -1) {
				loadTrack(currentTrack);
			}
		}
		if (playlist != null && currentTrack == -1) {
			Intent intent = getIntent();
			if (intent != null) {
				int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
				playlist = Podcast2446_PlaylistManager.getCurrentPlaylist();
				loadTrack(trackIndex);
			}
		}

		ActivityTracker.onCreate(this);
		// Routes the hardware volume keys to the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	} // end onCreate

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (menu != null) {
			menu.setHeaderTitle(R.string.audio_context_menu_title);

			if (cacheService != null && playlist != null) {
				AudioItem item = playlist.getItem(currentTrack);
				if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUri())) {
					if (downloadsEnabled && canDownload(getCurrentUri())) {
						addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
						addMenuItem(menu, 12, R.string.audio_context_menu_download);
					}
					if (isQueuedOrDownloading(getCurrentUri())) {
						addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
					}
					String file = getCurrentUri();
					boolean showStreaming = false;
					if (cacheService != null) {
						CacheState currentState = cacheService.getStatus(file);
						// Streaming is offered only when the cache status is none of STREAMING,
						// DOWNLOADING, DOWNLOADED, PLAYING or PAUSED. A QUEUED or CANCELLED file
						// still offers it, for example.
						showStreaming = currentState != CacheState.STREAMING
								&& currentState != CacheState.DOWNLOADING
								&& currentState != CacheState.DOWNLOADED
								&& currentState != CacheState.PLAYING
								&& currentState != CacheState.PAUSED;
					}
					if (showStreaming) {
						addMenuItem(menu, 14, R.string.audio_context_menu_stream);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else if (audioService != null) {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
					if (isCurrentTrackActive() && audioService.isPlaying()) {
						addMenuItem(menu, 16, R.string.audio_context_menu_pause);
					}
					if (isCurrentTrackActive() && (audioService.isPlaying() || audioService.isPaused())) {
						addMenuItem(menu, 17, R.string.audio_context_menu_stop);
					}
				} else {
					if (!isCurrentTrackActive() || !audioService.isPlaying()) {
						addMenuItem(menu, 15, R.string.audio_context_menu_play);
					}
				}
				// Uses the seekBar field as it stands, so rewind appears only after the bar has
				// been looked up and has moved past 0.
				if (seekBar != null && seekBar.getProgress() > 0) {
					addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
				}
				if (cacheService.isCached(getCurrentUri())) {
					addMenuItem(menu, 19, R.string.audio_context_menu_delete);
				}
			}
		}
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
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.podcast_episode_options_menu, menu);

		gotoTrackItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);

		if (shareEnabled) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				if (shareActionProvider != null) {
					shareActionProvider.setShareHistoryFileName("share_history.xml");

					String shareText = "";
					String pageTitle = getTitle().toString();

					if (playlist != null) {
						AudioItem item = playlist.getItem(currentTrack);
						if (item != null) {
							String title = item.getTitle();
							String artist = item.getArtist();
							String album = item.getAlbum();
							String date = item.getDate();
							boolean hasArtist = artist != null && artist.length() > 0;
							boolean hasAlbum = album != null && album.length() > 0;
							boolean hasDate = date != null && date.length() > 0;
							// Details are added in brackets in the order artist, album, date. For
							// example, a title "Ep 5" with artist "A" and a parsable date becomes
							// "Ep 5 (A, <short date>)", then a space and the item URI.
							if (hasArtist || hasAlbum || hasDate) {
								title += " (";
								if (hasArtist) {
									title += artist;
									if (hasAlbum) {
										title += ", " + album;
									}
									if (hasDate) {
										Date parsedDate = DateParser.parse(date);
										if (parsedDate != null) {
											title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
													DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasAlbum) {
									title += album;
									if (hasDate) {
										Date parsedDate = DateParser.parse(date);
										if (parsedDate != null) {
											title += ", " + DateUtils.formatDateTime(this, parsedDate.getTime(),
													DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
										}
									}
								} else if (hasDate) {
									Date parsedDate = DateParser.parse(date);
									if (parsedDate != null) {
										title += DateUtils.formatDateTime(this, parsedDate.getTime(),
												DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
									}
								}
								title += ")";
							}
							title += " ";
							title += item.getUri();
							shareText = title;
						}
					} else {
						shareText = pageTitle;
					}

					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					// The assembled text fills the listening_to string and is offered as a
					// plain-text ACTION_SEND.
					shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.listening_to, shareText));
					shareActionProvider.setShareIntent(shareIntent);
				}
			}
		} else {
			// With sharing off, the share item is removed from the inflated menu entirely instead
			// of being hidden.
			menu.removeItem(R.id.share);
		}

		ActionBarHelper.inflateCommonMenu(inflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The image view drops its drawables on destroy, so the activity no longer holds them.
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		if (artView != null) {
			artView.setImageDrawable(null);
			artView.setBackgroundDrawable(null);
			artView = null;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null) {
			setIntent(intent);

			Playlist managerPlaylist = Podcast2446_PlaylistManager.getCurrentPlaylist();
			if (managerPlaylist != null) {
				playlist = managerPlaylist;
			}

			int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackIndex != -1) {
				loadTrack(trackIndex);
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		// Jumps to the playlist's current index; -1 means nothing is current and shows a toast
		// instead.
		case R.id.goto_current_track:
			if (playlist != null) {
				int index = playlist.getCurrentIndex();
				if (index != -1) {
					loadTrack(index);
				} else {
					Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		case R.id.preferences:
			startActivity(new Intent(this, PodcastPreferences.class));
			handled = true;
			break;
		// The options-menu download passes the same arguments as the cache-only context item, so
		// it does not start playback when finished.
		case R.id.download:
			if (cacheService != null) {
				cacheService.queueDownload(getCurrentUri(), false, false);
			} else {
				Intent intent = new Intent(ACTION_DOWNLOAD, null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra(EXTRA_FROM_URI, getCurrentUri());
				intent.putExtra(EXTRA_AUTOPLAY, false);
				startService(intent);
			}
			handled = true;
			break;
		case R.id.cancel_download:
			if (cacheService != null) {
				cacheService.cancelDownload(getCurrentUri());
			}
			handled = true;
			break;
		case R.id.stop:
			if (isPlayingFromPlaylist()) {
				startService(new Intent(ACTION_STOP, null, getApplicationContext(), AudioService.class));
			}
			handled = true;
			break;
		case R.id.rewind:
			if (isPlayingFromPlaylist()) {
				audioService.seekTo(0);
				if (cacheService != null && playlist != null) {
					AudioItem current = playlist.getCurrentItem();
					if (current != null) {
						cacheService.setProgress(current.getUri(), 0);
					}
				}
				if (getSeekBar() != null && isCurrentTrackActive()) {
					seekBar.setProgress(0);
					setCurrentTime("0:00");
				}
			}
			handled = true;
			break;
		case R.id.delete:
			// Delete
			if (cacheService != null) {
				cacheService.deleteAudio(getCurrentUri());
			} else {
				Intent intent = new Intent(ACTION_DELETE, null, getApplicationContext(),
						AudioCacheService.class);
				intent.putExtra(EXTRA_FROM_URI, getCurrentUri());
				startService(intent);
			}
			handled = true;
			break;
		default:
			// Items not handled here go first to the shared ActionBarHelper menu and then to the
			// superclass.
			if (ActionBarHelper.handleMenuItem(this, item)) {
				handled = true;
			} else if (super.onOptionsItemSelected(item)) {
				handled = true;
			}
		}

		return handled;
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
		if (gotoTrackItem != null) {
			if (playlist != null && audioService != null) {
				boolean playing = playlist.isSameList(audioService.getPlaylist());
				int index = playlist.getCurrentIndex();
				// Unlike updateGotoTrackItem, this rule also hides the item when the playlist has
				// no current index.
				gotoTrackItem.setVisible(playing && index != -1 && index != currentTrack);
			} else {
				gotoTrackItem.setVisible(false);
			}
		}

		if (downloadsEnabled && cacheService != null && playlist != null) {
			String file = getCurrentUri();
			AudioItem item = playlist.getItem(currentTrack);
			boolean downloadableTrack = item != null && item.isRemote() && !cacheService.isCached(file);

			if (downloadItem != null) {
				downloadItem.setVisible(downloadableTrack && canDownload(file));
			}
			if (cancelDownloadItem != null) {
				cancelDownloadItem.setVisible(downloadableTrack && isQueuedOrDownloading(file));
			}
			if (deleteItem != null) {
				deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentUri()));
			}
		} else {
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
		// currentTrack is saved so a rebuilt activity shows the same episode.
		super.onSaveInstanceState(outState);
		outState.putInt("Track", currentTrack);
	}

	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		if (playlist == null) {
			playlist = Podcast2446_PlaylistManager.getCurrentPlaylist();
		}

		if (playlist != null) {
			if (currentTrack != -1) {
				loadTrack(currentTrack);
			} else {
				Intent intent = getIntent();
				if (intent != null) {
					int trackIndex = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackIndex != -1) {
						loadTrack(trackIndex);
					}
				}
			}
		}

		// Read on every start, so a change made in PodcastPreferences applies as soon as the user
		// returns.
		streamMode = PodcastPreferences.getDefaultPlayMode(this);

		// The audio service is only bound here, not started. The START action and player type
		// travel in the binding intent, and playback itself starts later through
		// startAudioService.
		if (!audioBound && !audioBinding) {
			audioBinding = true;
			Intent intent = new Intent(ACTION_START, null, getApplicationContext(), AudioService.class);
			intent.putExtra(EXTRA_PLAYER_TYPE, 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		if (!cacheServiceBound && !cacheBinding) {
			cacheBinding = true;
			Intent intent = new Intent(ACTION_CACHE, null, getApplicationContext(),
					AudioCacheService.class);
			bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only when its field is null. onStop unregisters and clears
		// the fields, so every start registers exactly one of each.
		if (audioServiceReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, intentFilter);
			}
		}

		if (fileDownloaderReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev128364.app130095.FileDownloader.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.FileDownloader.broadcast.PROGRESS");
			intentFilter.addAction("com.mivorio.dev128364.app130095.FileDownloader.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.FileDownloader.broadcast.ERROR");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			fileDownloaderReceiver = new FileDownloaderReceiver(this);
			if (fileDownloaderReceiver != null) {
				// Registered with AudioCacheService.BROADCAST_PERMISSION, so only senders holding
				// that permission reach this receiver.
				registerReceiver(fileDownloaderReceiver, intentFilter, AudioCacheService.BROADCAST_PERMISSION, null);
			}
		}

		if (cacheReceiver == null) {
			IntentFilter intentFilter = new IntentFilter("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE");
			intentFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE");
			intentFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR");
			intentFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED");
			intentFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADING");
			intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
			cacheReceiver = new AudioCacheServiceReceiver(this);
			if (cacheReceiver != null) {
				registerReceiver(cacheReceiver, intentFilter);
			}
		}

		updateSeekBarProgress();
	} // end onStart

	@Override
	protected void onStop() {
		super.onStop();

		if (cacheService != null) {
			cacheService.saveCache("Podcast2446_cache.dat");
		} else {
			Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.SAVE_CACHE", null,
					getApplicationContext(), AudioCacheService.class);
			intent.putExtra(EXTRA_FILENAME, "Podcast2446_cache.dat");
			startService(intent);
		}

		// Unbinding also covers a pending bind, because bindService has already registered the
		// connection; clearing both flags lets the next onStart bind again.
		if (audioBound || audioBinding) {
			unbindService(audioConnection);
			audioBound = false;
			audioBinding = false;
			audioService = null;
		}

		if (cacheServiceBound || cacheBinding) {
			unbindService(cacheConnection);
			cacheServiceBound = false;
			cacheBinding = false;
			cacheService = null;
		}

		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (fileDownloaderReceiver != null) {
			unregisterReceiver(fileDownloaderReceiver);
			fileDownloaderReceiver = null;
		}
		if (cacheReceiver != null) {
			unregisterReceiver(cacheReceiver);
			cacheReceiver = null;
		}

		// Cached views are dropped so that they are looked up again after a restart.
		statusText = null;
		seekBar = null;

		ActivityTracker.onStop(this);
	}

	/**
	 * Applies audio service broadcasts to the screen. episode is the activity that registered it,
	 * and the other calls reach the same instance through the inner class.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		final Podcast2446_Episode episode;

		public AudioServiceReceiver(Podcast2446_Episode episode) {
			super();
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 0);
				AudioItem currentItem = intent.getParcelableExtra("com.mivorio.dev128364.app130095.extra.CURRENT_ITEM");

				// The state is applied only for player type 2 and only when the playlist's current
				// item is the shown track. Any other player or item resets this screen to a
				// stopped look.
				if (playerType == 2 && episode.playlist != null && currentItem != null
						&& episode.playlist.getCurrentIndex() == episode.currentTrack
						&& currentItem.isSameTrack(episode.playlist.getCurrentItem())) {
					// The STATE extra must name a PlaybackState constant, because valueOf rejects
					// a null or unknown name with an exception.
					PlaybackState playbackState = PlaybackState.valueOf(state);
					updatePlayPauseButtons(playbackState == PlaybackState.Playing);
					if (playbackState == PlaybackState.Playing) {
						updateSeekBarProgress();
						stopStatusAnimation();
						updateStatus(resolveState(getCurrentUri(), CacheState.PLAYING));
					} else if (playbackState == PlaybackState.Paused) {
						startStatusAnimation();
						updateStatus(CacheState.PAUSED);
					} else if (playbackState == PlaybackState.Stopped) {
						resetProgress();
						stopStatusAnimation();
						updateStatus(resolveState(getCurrentUri(), CacheState.STOPPED));
					} else if (playbackState == PlaybackState.Preparing) {
						stopStatusAnimation();
						if (playlist != null) {
							AudioItem trackItem = playlist.getItem(currentTrack);
							if (trackItem != null && trackItem.isRemote()) {
								boolean isCached = cacheService != null && cacheService.isCached(trackItem.getUri());
								if (!isCached) {
									setStatusText(getString(R.string.buffering));
								}
							}
						}
					}
					// After playback starts, the goto item is rechecked because the playing index
					// may now differ from the one shown.
					if (PlaybackState.valueOf(state) == PlaybackState.Playing) {
						updateGotoTrackItem();
					}
				} else {
					// Another item or player is active
					resetProgress();
					updatePlayPauseButtons(false);
					stopStatusAnimation();
				}
			} else if ("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED".equals(action)) {
				// Positions for other files are ignored. A matching offset, defaulting to 0, moves
				// the bar and is saved as cache progress so the screen can restore it later.
				String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILE");
				if (isCurrentFile(file)) {
					int offset = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
					if (getSeekBar() != null) {
						seekBar.setProgress(offset);
						setCurrentTime(TimeFormatter.formatTime(offset));
					}
					if (cacheService != null) {
						cacheService.setProgress(file, offset);
					}
				}
			} else if ("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to do
			} else if ("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED".equals(action)) {
				// The screen follows the service to its new track unless that track is already
				// shown.
				int trackIndex = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", -1);
				if (trackIndex != currentTrack) {
					loadTrack(trackIndex);
				}
			} else if ("com.mivorio.dev128364.app130095.broadcast.ERROR".equals(action)) {
				if (audioService != null) {
					updateStatus(CacheState.ERROR);
				}
			}
		}
	}

	/**
	 * Applies cache service broadcasts. Every branch except LOADED acts only when the broadcast's
	 * URI or file equals getCurrentUri.
	 */
	public class AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast2446_Episode episode;

		public AudioCacheServiceReceiver(Podcast2446_Episode episode) {
			super();
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED".equals(action)) {
				// Only the load of this screen's own cache file refreshes the download items.
				String filename = intent.getStringExtra(EXTRA_FILENAME);
				if (filename != null && filename.equals("Podcast2446_cache.dat")) {
					updateDownloadItems();
				}
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADING".equals(action)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					updateDownloadItems();
				}
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED".equals(action)
					|| "com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				// DOWNLOADED and ALREADY_IN_CACHE are handled alike: the progress bar is hidden
				// and the items refreshed. Then either playback starts with status PLAYING, or the
				// file is marked DOWNLOADED, following the AUTOPLAY extra.
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					if (downloadProgress == null) {
						downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
					}
					if (downloadProgress != null) {
						downloadProgress.setVisibility(View.GONE);
					}
					updateDownloadItems();

					boolean autoPlay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);

					if (autoPlay) {
						Intent playIntent = new Intent(ACTION_PLAY, null, getApplicationContext(),
								AudioService.class);
						updateStatus(CacheState.PLAYING);
						if (fromUri != null && cacheService != null && playlist != null) {
							// With no bound audio service the offset is -1, so only the status is
							// stored and any saved progress is left as it was.
							int offset = audioService != null ? audioService.getCurrentPosition() : -1;
							if (offset != -1) {
								cacheService.setProgressStatus(fromUri, offset, CacheState.PLAYING);
							} else {
								cacheService.setStatus(fromUri, CacheState.PLAYING);
							}
						}
						playIntent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", currentTrack);
						playIntent.putExtra(EXTRA_PLAYER_TYPE, 2);
						// Unlike playTrack, this intent carries no SEEK_TO extra.
						startAudioService(playIntent);
					} else {
						updateStatus(CacheState.DOWNLOADED);
						if (fromUri != null && cacheService != null && playlist != null) {
							int offset = audioService != null ? audioService.getCurrentPosition() : -1;
							if (offset != -1) {
								cacheService.setProgressStatus(fromUri, offset, CacheState.DOWNLOADED);
							} else {
								cacheService.setStatus(fromUri, CacheState.DOWNLOADED);
							}
						}
					}
				}
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					setStatusText(context.getString(R.string.status_deleted));
					if (handler != null) {
						// Shows the deleted text now and posts an EpisodeCacheStateUpdater 4.5
						// seconds later through the activity's handler.
						handler.postDelayed(new EpisodeCacheStateUpdater(this), 4500);
					}
					Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
				}
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED".equals(action)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					updateStatus(CacheState.CANCELLED);
					updateDownloadItems();
				}
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(getCurrentUri())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
					if (errorMessage != null && errorMessage.length() > 0) {
						// A non-empty error message from the cache is shown verbatim inside
						// error_message; otherwise the generic ERROR label is used.
						setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						updateStatus(CacheState.ERROR);
					}
					updateDownloadItems();
				}
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILE");
				if (file != null && file.length() > 0) {
					if (file.equals(getCurrentUri())) {
						String status = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATUS");
						if (status != null) {
							// The STATUS extra must name a CacheState constant, because valueOf
							// throws on an unknown name.
							CacheState state = CacheState.valueOf(status);
							updateStatus(state);
							updateDownloadItems();
						}
					}
				}
			}
		}
	}

	/**
	 * Applies downloader byte-count broadcasts, always going through the episode reference, and
	 * only for the episode currently shown.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
		final Podcast2446_Episode episode;

		public FileDownloaderReceiver(Podcast2446_Episode episode) {
			super();
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.PROGRESS".equals(action)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
					long totalBytes = 0;
					long progressBytes = intent.getLongExtra("com.mivorio.dev128364.app130095.extra.PROGRESS_BYTES", 0);
					totalBytes = intent.getLongExtra("com.mivorio.dev128364.app130095.extra.TOTAL_BYTES", 0);
					// When the total is known, the status shows bytes so far and total, and the
					// progress bar uses converted values; it hides once progress reaches the
					// total. An unknown total of 0 shows only the bytes so far and leaves the bar
					// untouched.
					if (totalBytes > 0) {
						episode.setStatusText(TimeFormatter.formatDownloadProgress(context, progressBytes, totalBytes,
								context.getString(R.string.downloading_x_of_y_bytesize)));
						int progress = TimeFormatter.toProgressValue(progressBytes);
						int total = TimeFormatter.toProgressValue(totalBytes);
						if (episode.downloadProgress == null) {
							episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
						}

						if (episode.downloadProgress != null) {
							episode.downloadProgress.setMax(total);
							episode.downloadProgress.setProgress(progress);
							episode.downloadProgress.setVisibility(progress < total ? View.VISIBLE : View.GONE);
						}
					} else {
						episode.setStatusText(TimeFormatter.formatDownloadProgress(context, progressBytes,
								context.getString(R.string.downloading_x_bytesize)));
					}
					// The items are refreshed on every progress broadcast, but updateDownloadItems
					// invalidates the menu only when a visibility actually changes.
					episode.updateDownloadItems();
				}
			} else if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.CANCELLED".equals(action)) {
				// A cancelled download hides the progress bar and refreshes the items so that
				// download can be offered again.
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
					episode.updateStatus(CacheState.CANCELLED);
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadItems();
				}
			} else if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.ERROR".equals(action)) {
				String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
				if (fromUri != null && fromUri.length() > 0 && fromUri.equals(episode.getCurrentUri())) {
					String errorMessage = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
					// As in the cache receiver, a non-empty message is shown verbatim and a
					// missing one falls back to the ERROR label, then the progress bar is hidden.
					if (errorMessage != null && errorMessage.length() > 0) {
						episode.setStatusText(context.getString(R.string.error_message, errorMessage));
					} else {
						episode.updateStatus(CacheState.ERROR);
					}
					if (episode.downloadProgress == null) {
						episode.downloadProgress = (ProgressBar) episode.findViewById(R.id.download_progress);
					}
					if (episode.downloadProgress != null) {
						episode.downloadProgress.setVisibility(View.GONE);
					}
					episode.updateDownloadItems();
				}
			}
		}
	}
}
