/*
 * Shows one podcast episode from a shared playlist and lets the user play, pause, stop, rewind,
 * stream, download, cancel or delete it. onStart loads the playlist, binds the audio playback
 * service and the audio cache service, and registers three inner broadcast receivers; onStop saves
 * the cache and undoes all of it. The receivers feed playback state, position and download
 * progress back into the seek bar, status text, play/pause buttons and menus. Most handlers act
 * only when a URI extra equals getCurrentUrl, the URI of the track at currentTrack. Playback
 * starts through play intents tagged with player type 2 and the track index.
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
 * currentTrack, playlist and the two bound services are the shared state that every handler below
 * reads. The view and menu-item fields are looked up lazily and kept. A field left null means
 * either that the lookup failed or that onCreateOptionsMenu has not run yet.
 */
public class Podcast7935_Episode extends SherlockActivity {
    /**
     * Reacts to broadcasts from the audio cache service. Every action except LOADED is filtered by
     * comparing its URI extra with the displayed track's URI, so broadcasts about other episodes
     * are ignored.
     */
    public class AudioCacheServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED".equals(action)) {
                 String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILENAME");
                // LOADED carries a cache file name rather than a URI. It is matched against the
                // same name that onStop saves under, so reloading this screen's cache file
                // refreshes the download menu items.
                if (file != null && file.equals("Podcast7935_cache.dat")) {
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADING".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
                if (file != null && file.length() > 0 && file.equals(getCurrentUrl())) {
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED".equals(action)
                    || "com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
                if (file != null && file.length() > 0 && file.equals(getCurrentUrl())) {
                    // The progress bar is resolved lazily and then kept. If the layout has no such
                    // view, it stays null and the hide step is skipped.
                    if (downloadProgress == null) {
                        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                    }
                    if (downloadProgress != null) {
                        downloadProgress.setVisibility(View.GONE);
                    }
                    updateDownloadMenu();
                    // Chooses between starting playback and only marking the file as downloaded.
                    // On the intent route in onContextItemSelected, this extra is true only for
                    // item 11, "download and play".
                    final boolean autoplay = intent.getBooleanExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false);
                    if (autoplay) {
                        final Intent audio = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, getApplicationContext(), AudioService.class);

                        // The status is shown before the play intent goes out, so the text changes
                        // even while the service is still starting.
                        updateStatus(CacheState.PLAYING);
                        if (file != null && cacheService != null && playlist != null) {
                            // -1 stands for "no bound audio service". In that case only the state
                            // is recorded; otherwise the current position is stored with it, so
                            // the resume point survives the state change.
                            final int position = (Podcast7935_Episode.this.audioService != null) ? Podcast7935_Episode.this.audioService.getCurrentPosition() : -1;
                            if (position != -1) {
                                cacheService.setProgressStatus(file, position, CacheState.PLAYING);
                            } else {
                                cacheService.setStatus(file, CacheState.PLAYING);
                            }
                        }
                        // Uses the same track index and player type 2 that playTrack sends. There
                        // is no SEEK_TO extra here, so any resume position is left to the service.
                        audio.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", currentTrack);
                        audio.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
                        startAudioService(audio);
                    } else {
                        updateStatus(CacheState.DOWNLOADED);
                        if (file != null && cacheService != null && playlist != null) {
                            final int position = (Podcast7935_Episode.this.audioService != null) ? Podcast7935_Episode.this.audioService.getCurrentPosition() : -1;
                            if (position != -1) {
                                cacheService.setProgressStatus(file, position, CacheState.DOWNLOADED);
                            } else {
                                cacheService.setStatus(file, CacheState.DOWNLOADED);
                            }
                        }
                    }
                }
            } else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
                if (file != null && file.length() > 0 && file.equals(getCurrentUrl())) {
                    showStatus(context.getString(R.string.status_deleted));
                    // The "deleted" text is shown now and cleared by a StatusClearer posted 4500
                    // ms later, while the toast gives a longer-lived notice.
                    if (handler != null) {
                        handler.postDelayed(new StatusClearer(Podcast7935_Episode.this), 4500L);
                    }
                    Toast.makeText(Podcast7935_Episode.this, context.getString(R.string.downloaded_file_deleted), Toast.LENGTH_LONG).show();
                }
            } else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
                if (file != null && file.length() > 0 && file.equals(getCurrentUrl())) {
                    updateStatus(CacheState.CANCELLED);
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILE");

                if (file != null && file.length() > 0 && file.equals(getCurrentUrl())) {
                    final String stateText = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATUS");
                    if (stateText != null) {
                        // The STATUS extra must be the exact name of a CacheState constant,
                        // because Enum.valueOf throws IllegalArgumentException for any other
                        // string.
                        CacheState state = CacheState.valueOf(stateText);
                        updateStatus(state);
                        updateDownloadMenu();
                    }
                }
            } else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
                if (file != null && file.length() > 0 && file.equals(getCurrentUrl())) {
                    final String message = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
                    // A non-empty message from the cache service is preferred. Without one, the
                    // generic ERROR state text is shown instead.
                    if (message != null && message.length() > 0) {
                        showStatus(context.getString(R.string.error_message, message));
                    } else {
                        updateStatus(CacheState.ERROR);
                    }
                    updateDownloadMenu();
                }
            }
        }
    }

	/**
	 * Reacts to broadcasts from the audio playback service: state changes, position ticks, track
	 * changes and errors.
	 */
	public class AudioServiceReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			
			if ("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED".equals(action)) {
				final String stateText = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATE");
				final int type = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 0);
                final AudioItem currentItem = (AudioItem)intent.getParcelableExtra("com.mivorio.dev128364.app130095.extra.CURRENT_ITEM");
                // A state broadcast drives the UI only when all of these hold: it comes from
                // player type 2, the playlist's current index is the displayed track, and the
                // broadcast item is the same track as the playlist's current item. Any other
                // broadcast falls to the else branch, which shows the screen as not playing.
                if (type == 2
                        && playlist != null
                        && currentItem != null
                        && playlist.getCurrentIndex() == currentTrack
                        && currentItem.isSameTrack(playlist.getCurrentItem())) {
	                // The play button hides and the pause button shows only for Playing. Every
	                // other state shows the play button.
	                updatePlayButtons((PlaybackState.valueOf(stateText) == PlaybackState.Playing));
	                if (PlaybackState.valueOf(stateText) == PlaybackState.Playing) {
	                	updateSeekBar();
	                	stopBlinking();
                        // resolveStatus lets a known cache state win over the playback state. For
                        // example, a cache state of DOWNLOADED is shown instead of PLAYING, and
                        // PLAYING appears only when the cache reports NONE.
                        updateStatus(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
	                } else if (PlaybackState.valueOf(stateText) == PlaybackState.Paused) {
	                	// While paused, the current-time text blinks; stopBlinking in the other
	                	// branches makes it visible again.
	                	startBlinking();
                        updateStatus(CacheState.PAUSED);
	                } else if (PlaybackState.valueOf(stateText) == PlaybackState.Stopped) {
	                	resetProgress();
	                	stopBlinking();
                        updateStatus(resolveStatus(getCurrentUrl(), CacheState.STOPPED));
	                } else if (PlaybackState.valueOf(stateText) == PlaybackState.Preparing) {
                        stopBlinking();
                        // The "buffering" text is shown only for a remote item that the cache does
                        // not hold, or when the cache service is not bound.
                        if (playlist != null) {
                            AudioItem item = playlist.getItem(currentTrack);
                            if (item != null
                                    && item.isRemote()
                                    && (cacheService == null || !cacheService.isCached(item.getUri()))) {
                                showStatus(getString(R.string.buffering));
                            }
                        }
                    }
	                // Once playback is running, the go-to-current-track menu item is recomputed,
	                // since the playing index may now differ from the displayed one.
	                if (PlaybackState.valueOf(stateText) == PlaybackState.Playing) {
	                	updateGotoItem();
	                }
                } else {
                	// The broadcast concerns another player or track. The controls are reset to
                	// the stopped look, but the status text is left unchanged.
                	resetProgress();
                	updatePlayButtons(false);
                	stopBlinking();
                }
            } else if ("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED".equals(action)) {
                final String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILE");
                if (isCurrentFile(file)) {
                    final int position = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
                    if (getSeekBar() != null) {
                        // The position is in milliseconds, which matches the seek bar's maximum;
                        // that maximum is set as a duration in milliseconds by showTrack and
                        // updateSeekBar.
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatTime(position));
                    }
                    if (cacheService != null) {
                        // Each position tick is also stored in the cache, so reopening the episode
                        // resumes from here through updateProgressFromCache.
                        cacheService.setProgress(file, position);
                    }
                }
			} else if ("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// Nothing to update for the now playing text
			} else if ("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED".equals(action)) {
				final int newTrack = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", -1);
				// The screen follows the service to its new track. When the index is unchanged,
				// the redraw is skipped. A missing extra gives -1, and showTrack ignores that
				// unless the playlist has an item at -1.
				if (newTrack != currentTrack) {
					showTrack(newTrack);
				}
            } else if ("com.mivorio.dev128364.app130095.broadcast.ERROR".equals(action)) {
                // The ERROR state is shown only while the audio service is bound.
                if (audioService != null) {
                    updateStatus(CacheState.ERROR);
                }
            }
        }
    }

	/**
	 * Reacts to broadcasts from the file downloader: byte progress, cancellation and errors for
	 * the displayed track's URI.
	 */
	public class FileDownloaderReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");

                if (file != null && file.length() > 0 && file.equals(getCurrentUrl())) {
                    long progress = intent.getLongExtra("com.mivorio.dev128364.app130095.extra.PROGRESS_BYTES", 0);
                    long length = intent.getLongExtra("com.mivorio.dev128364.app130095.extra.TOTAL_BYTES", 0);
                    // A total length of 0 (or a missing extra) means the size is unknown. In that
                    // case only the downloaded byte count is shown and the progress bar is not
                    // touched.
                    if (length > 0) {
                        showStatus(TimeFormatter.formatDownloadProgress(context, progress, length, context.getString(R.string.downloading_x_of_y_bytesize)));
                        if (downloadProgress == null) {
                            downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                        }
                        if (downloadProgress != null) {
                            // Max and progress go through the same toProgressValue, so their ratio
                            // is kept. The bar hides once the scaled progress reaches the scaled
                            // length.
                            downloadProgress.setMax(TimeFormatter.toProgressValue(length));
                            downloadProgress.setProgress(TimeFormatter.toProgressValue(progress));
                            downloadProgress.setVisibility((TimeFormatter.toProgressValue(progress) < TimeFormatter.toProgressValue(length)) ? View.VISIBLE : View.GONE);
                        }
                    } else {
                        // Uses the unknown-length format, which takes only the downloaded byte
                        // count.
                        showStatus(TimeFormatter.formatDownloadProgress(context, progress, context.getString(R.string.downloading_x_bytesize)));
                    }
                    // Refreshes the menu on every progress tick, so the download and cancel items
                    // track the cache state as it changes.
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.CANCELLED".equals(action)) {
                final String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
                if (file != null && file.length() > 0 && file.equals(getCurrentUrl())) {
                    updateStatus(CacheState.CANCELLED);
                    if (downloadProgress == null) {
                        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                    }
                    if (downloadProgress != null) {
                        downloadProgress.setVisibility(View.GONE);
                    }
                    updateDownloadMenu();
                }
            } else if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.ERROR".equals(action)) {
                final String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
                if (file != null && file.length() > 0 && file.equals(getCurrentUrl())) {
                    String message = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
                    if (message != null && message.length() > 0) {
                        showStatus(context.getString(R.string.error_message, message));
                    } else {
                        updateStatus(CacheState.ERROR);
                    }
                    if (downloadProgress == null) {
                        downloadProgress = (ProgressBar)findViewById(R.id.download_progress);
                    }
                    if (downloadProgress != null) {
                        downloadProgress.setVisibility(View.GONE);
                    }
                    updateDownloadMenu();
                }
            }
        }
    }

    /**
     * Static, so the value is shared by every instance of this screen. It gates the download
     * entries of the context menu and the download, cancel and delete group in
     * onPrepareOptionsMenu.
     */
    private static boolean downloadEnabled = true;

    /**
     * One StyleHelper is shared by all instances. It supplies the "list" style to the action bar
     * in onCreate.
     */
    private static StyleHelper styleHelper = new StyleHelper();
    private ImageButton pauseButton;
    private ImageButton playButton;
    private View buttonsView;
    private ImageView backgroundImage;
    private MenuItem gotoItem;
    private MenuItem downloadItem;
    private MenuItem cancelDownloadItem;
    private MenuItem deleteItem;
    /**
     * -1 until onCreate resolves it. A negative result from ActionBarHelper.getActivityIndex makes
     * the action bar title fall back to the app name.
     */
    int titleResId = -1;
    /**
     * Index into playlist of the displayed track, or -1 for none. Only showTrack changes it, and
     * only when the playlist has an item at the new index. It is saved in the instance bundle
     * under "Track".
     */
    int currentTrack = -1;
    private boolean shareEnabled = false;
    /**
     * Starts as STREAM and is replaced by the preferred play mode on every onStart. Context item
     * 15, "play", uses it.
     */
    PlayMode playMode = PlayMode.STREAM;
    /**
     * A no-argument Handler is bound to the looper of the thread that constructs it, here the main
     * thread that creates activities. The delayed status clearing therefore runs on the UI thread.
     */
    final Handler handler = new Handler();
    private AudioServiceReceiver audioReceiver;
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheServiceReceiver cacheReceiver;

    private PlayClickListener playClickListener = new PlayClickListener(this);
    private PauseClickListener pauseClickListener = new PauseClickListener(this);
	/**
	 * Both "bound" flags are cleared in onStop. The bind-pending flags next to them keep onStart
	 * and startAudioService from calling bindService a second time before the first bind
	 * completes.
	 */
	boolean serviceBound;
	boolean cacheBound;
	/**
	 * Blink phase of the current-time text while paused (PodcastEpisodeVisibilityToggle).
	 */
	boolean timeHidden;
	Playlist playlist;
	AudioService audioService;
	AudioCacheService cacheService;
	private boolean serviceBindPending;
	private boolean cacheBindPending;

	/**
	 * Both connection objects receive this activity, which lets them reach the service and flag
	 * fields above.
	 */
	private ServiceConnection audioConnection = new EpisodePlaybackConnection2(this);
	private ServiceConnection cacheConnection = new PodcastEpisodeCacheConnection(this);
    TextView currentTimeText;
    private TextView totalTimeText;
    private TextView statusText;
    SeekBar seekBar;
    /**
     * The blinker repeats PodcastEpisodeVisibilityToggle. It is started when playback pauses and
     * stopped by every other playback state.
     */
    private RepeatingTask blinker = new RepeatingTask(new PodcastEpisodeVisibilityToggle(this));
    /**
     * updateSeekBar posts this one second ahead while the service is playing the displayed track.
     */
    Runnable positionUpdater = new PodcastEpisodeProgressTask(this);
    ProgressBar downloadProgress;
	
	/**
	 * Looks the view up only while the field is null, then returns the cached view. Callers test
	 * the result against null and then use the seekBar field directly.
	 */
	final SeekBar getSeekBar() {
		if (seekBar == null) {
			seekBar = (SeekBar)findViewById(R.id.seekbar);
		}
		return seekBar;
	}
	
	/**
	 * The cache state wins unless it is NONE. For example, a DOWNLOADING track that starts playing
	 * still shows DOWNLOADING, while a track the cache knows nothing about shows the default. With
	 * no cache service bound, the default is always returned.
	 */
	final CacheState resolveStatus(String uri, CacheState defaultState) {
	    final CacheState cacheState = (cacheService != null) ? cacheService.getStatus(uri) : CacheState.NONE;
        return (cacheState != CacheState.NONE) ? cacheState : defaultState;
	}
	
	/**
	 * Redraws every text view for the track at index and makes it the displayed track. It then
	 * restores the cache status and saved progress, sets the duration, refreshes both menu groups,
	 * and copies the bound service's state into the controls. An index with no item changes
	 * nothing, including currentTrack.
	 */
	void showTrack(int index) {
        if (playlist != null) {
            final AudioItem item = playlist.getItem(index);
        	if (item != null ) {
        		currentTrack = index;
            
        		final String title = item.getTitle();
        		final String description = item.getDescription();
        		final String author = "";
                String date = "";
                // A parsable date becomes a relative time span with minute resolution, counted
                // from now. A date DateParser cannot read is shown as the raw string.
                if (item.getDate() != null && item.getDate().length() > 0) {
                    Date dt = DateParser.parse(item.getDate());
                    final Date now = new Date();
                    if (dt != null) {
                        date = DateUtils.getRelativeTimeSpanString(dt.getTime(), now.getTime(), DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE | DateUtils.FORMAT_ABBREV_MONTH).toString();
                    } else {
                        date = item.getDate();
                    }
                }

                TextView textView = (TextView)findViewById(R.id.title_text);
        		if (textView != null) {
        			textView.setText(title);
        		}
        		textView = (TextView)findViewById(R.id.track_text);
                if (currentTrack != -1 && playlist != null) {
                    // The displayed number is 1-based. For example, index 2 in a 10-item playlist
                    // produces the string resource filled with 3 and 10.
                    String trackText = getString(R.string.x_of_y, currentTrack + 1, playlist.size());
                    if (textView != null) {
                        textView.setText(trackText);
                        textView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (textView != null) {
                        textView.setVisibility(View.GONE);
                    }
                }
        		textView = (TextView)findViewById(R.id.date_text);
        		if (date != null && date.length() > 0) {
        			if (textView != null) {
        				textView.setText(date);
        				textView.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (textView != null) {
        				textView.setVisibility(View.GONE);
        			}
        		}
        		// A null description is replaced by the "no description" text, so the view never
        		// keeps the previous track's text.
        		textView = (TextView)findViewById(R.id.description_text);
        		if (textView != null) {
	        		if (description != null) {
	        			textView.setText(description);
	        		} else {
	        			textView.setText(getString(R.string.no_description));
	        		}
        		}
        		final TextView artistHeadingText = (TextView)findViewById(R.id.artist_heading);
        		final View artistLine = findViewById(R.id.artist_line);
        		textView = (TextView)findViewById(R.id.artist_text);
        		if (author.length() > 0) {
        			if (artistHeadingText != null) { 
        				artistHeadingText.setVisibility(View.VISIBLE);
        			}
        			if (artistLine != null) {
        				artistLine.setVisibility(View.VISIBLE);
        			}
        			if (textView != null) {
        				textView.setText(author);
        				textView.setVisibility(View.VISIBLE);
        			}
        		} else {
        			if (artistHeadingText != null) { 
        				artistHeadingText.setVisibility(View.GONE);
        			}
        			if (artistLine != null) {
        				artistLine.setVisibility(View.GONE);
        			}
        			if (textView != null) {
        				textView.setVisibility(View.GONE);
        			}
        		}
        		
        		// Cache status and saved progress are applied before the duration and the
        		// play-state handling below, so the later steps can override them for a track that
        		// is actively playing.
        		updateCacheStatus(item.getUri());
        		updateProgressFromCache(item.getUri());

        		// Duration is in seconds, while the seek bar works in milliseconds. For example,
        		// 1800 seconds gives a maximum of 1,800,000. A duration of 0 or less leaves the
        		// previous maximum and total time in place.
        		if (item.getDurationSeconds() > 0) {
					setTotalTime(TimeFormatter.formatDuration(item.getDurationSeconds()));
					if (getSeekBar() != null) {
						seekBar.setMax(item.getDurationSeconds() * 1000);
					}
        		}
				updateGotoItem();
				updateDownloadMenu();
        		
				// Follows the same state mapping as AudioServiceReceiver, so a freshly shown track
				// reflects what the bound service is already doing.
				if (audioService != null) {
					final boolean playing = audioService.isPlaying();
					updatePlayButtons(playing);
					final PlaybackState state = audioService.getPlaybackState();
	                if (state == PlaybackState.Playing) {
	                	updateSeekBar();
	                	stopBlinking();
                        updateStatus(resolveStatus(getCurrentUrl(), CacheState.PLAYING));
	                } else if (state == PlaybackState.Paused) {
	                	startBlinking();
                        updateStatus(CacheState.PAUSED);
	                } else if (state == PlaybackState.Stopped) {
	                	resetProgress();
	                	stopBlinking();
                        updateStatus(resolveStatus(getCurrentUrl(), CacheState.STOPPED));
	                } else if (state == PlaybackState.Preparing) {
                        stopBlinking();
                        if (playlist != null) {
                            AudioItem displayedItem = playlist.getItem(currentTrack);
                            if (displayedItem != null
                                    && displayedItem.isRemote()
                                    && (cacheService == null || !cacheService.isCached(displayedItem.getUri()))) {
                                showStatus(getString(R.string.buffering));
                            }
                        }
                    }
				}
            }
        }
    }

	/**
	 * The service is always started, so it keeps running after this screen unbinds. Binding
	 * happens at most once until onStop clears the flags. If it is already bound or pending, only
	 * the seek bar is refreshed.
	 */
	private void startAudioService(Intent audio) {
		startService(audio);
    	if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
    		bindService(audio,  audioConnection, Context.BIND_AUTO_CREATE);
    	} else {
    		// The service is already bound, or its bind is pending
			updateSeekBar();
    	}
	}
	
	/**
	 * Skips an item id already present in the menu, so the repeated add calls below cannot produce
	 * duplicate entries.
	 */
	private static void addMenuItem(ContextMenu menu, int itemId, int strResId) {
	    android.view.MenuItem existingItem = menu.findItem(itemId);
	    if (existingItem == null)
	        menu.add(Menu.NONE,  itemId,  Menu.NONE,  strResId);
	}
	
	/**
	 * STOPPED and READY clear the text. Every other state shows its own display text.
	 */
	void updateStatus(CacheState state) {
	    if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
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
     * Chooses how to play the displayed track. Local files and assets always play. Live streams
     * and other non-remote items do nothing. Remote items need the cache service: cached copies
     * play, and uncached ones either stream or are queued for download depending on playMode. An
     * invalid currentTrack or a missing playlist skips everything.
     */
    void playTrack(final PlayMode playMode) {
        if (playlist != null && playlist.isValidIndex(currentTrack)) {
            // A bound service gets the playlist, player type 2 and auto-advance before the play
            // intent arrives. Without a binding, only the intent's track index and player type
            // reach it.
            if (audioService != null) {
	    		audioService.setPlaylist(playlist);
	    		audioService.setPlayerType(2);
	            audioService.setAutoAdvance(true);
            }
			final AudioItem item = playlist.getItem(currentTrack);
			if (item != null) {
                if (item.isLocalFile()) {
                    final Intent audio = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    audio.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", currentTrack);
                    audio.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
                    // The seek bar position becomes the resume point. It is sent as SEEK_TO and
                    // also stored in the cache, so the two agree.
                    int seekTo = getSeekProgress();
                    audio.putExtra("com.mivorio.dev128364.app130095.extra.SEEK_TO", seekTo);
                    if (cacheService != null) {
                        cacheService.setProgress(item.getUri(), seekTo);
                    }
                    updateStatus(CacheState.PLAYING);
                    startAudioService(audio);
                } else if (item.isAsset()) {
                    final Intent audio = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
                    audio.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", currentTrack);
                    audio.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
                    int seekTo = getSeekProgress();
                    audio.putExtra("com.mivorio.dev128364.app130095.extra.SEEK_TO", seekTo);
                    if (cacheService != null) {
                        cacheService.setProgress(item.getUri(), seekTo);
                    }
                    updateStatus(CacheState.PLAYING);
                    startAudioService(audio);
                } else if (item.isLiveStream() || !item.isRemote()) {
                    // Nothing to play for this item
                } else {
	                if (cacheService != null) {
	                	// A cached remote track plays from the cache. The status says STREAMING
	                	// only if the service is already streaming this same file.
	                	if (cacheService.isCached(item.getUri())) {
	                		final Intent audio = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	                		audio.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", currentTrack);
	                        audio.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
	                        int seekTo = getSeekProgress();
                            audio.putExtra("com.mivorio.dev128364.app130095.extra.SEEK_TO", seekTo);
                            cacheService.setProgress(item.getUri(), seekTo);
	                        if (audioService != null && isCurrentFile(audioService.getCurrentUri()) && audioService.isStreaming()) {
                                updateStatus(CacheState.STREAMING);
	                        } else {
	                            updateStatus(CacheState.PLAYING);
	                        }
	                        startAudioService(audio);
	                	} else {
	                		// For an uncached remote track, STREAM mode plays it remotely at once.
	                		// Any other mode queues a download, but only when canDownload allows
	                		// one.
	                		if (playMode == PlayMode.STREAM) {
	                            final Intent audio = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, getApplicationContext(), AudioService.class);
	                            audio.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", currentTrack);
	                            audio.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
	                            int seekTo = getSeekProgress();
                                audio.putExtra("com.mivorio.dev128364.app130095.extra.SEEK_TO", seekTo);
                                cacheService.setProgress(item.getUri(), seekTo);
	                            if (audioService != null && isCurrentFile(audioService.getCurrentUri()) && audioService.isPlayingLocal()) {
	                                updateStatus(CacheState.PLAYING);
	                            } else {
	                                updateStatus(CacheState.STREAMING);
	                            }
	                            startAudioService(audio);
	                		} else if (canDownload(item.getUri())) {
	                            final String from = item.getUri();
	                            if (from != null && from.length() > 0) {
	                                if (StorageUtils.isExternalStorageAvailable()) {
	                			        cacheService.setProgress(item.getUri(), getSeekProgress());
	                			        // The third argument is passed the same way item 11,
	                			        // "download and play", passes it in onContextItemSelected.
	                			        // The saved seek position is stored first, so playback
	                			        // after the download can resume there.
	                			        if (!cacheService.queueDownload(from, false, true)) {
	                                        Toast.makeText(this, R.string.error_unable_to_start_download, Toast.LENGTH_LONG).show();
	                			        }
	                                } else {
	                                    Toast.makeText(this, R.string.error_external_storage_not_available, Toast.LENGTH_LONG).show();
	                                }
	                            }
	                		}
	                	}
	                } else {
                        // Remote tracks cannot be played or queued without the cache service, so
                        // the user is told and nothing starts.
                        Toast.makeText(this, R.string.error_unable_to_access_cache, Toast.LENGTH_LONG).show();
	                }
                }
			}
        }
    }
    
    /**
     * Shows exactly one of the play and pause buttons. The surrounding buttons view takes the
     * matching listener, so a tap anywhere on it toggles playback.
     */
    private void updatePlayButtons(boolean isPlaying) {
    	if (playButton == null) {
    		playButton = (ImageButton)findViewById(R.id.play);
    	}
    	if (pauseButton == null) {
    		pauseButton = (ImageButton)findViewById(R.id.pause);
    	}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			buttonsView.setOnClickListener((isPlaying) ? pauseClickListener : playClickListener);
		}
		if (playButton != null) {
			playButton.setVisibility((isPlaying) ? View.GONE : View.VISIBLE);
		}
		if (pauseButton != null) {
			pauseButton.setVisibility((isPlaying) ? View.VISIBLE : View.GONE);
		}
    }
    
    /**
     * Returns false whenever the cache service is unbound. Otherwise it returns true unless the
     * track is queued, downloading, downloaded or playing; for example, a CANCELLED or ERROR track
     * can be downloaded again.
     */
    private boolean canDownload(String url) {
        boolean canDownloadThis = false;
        if (cacheService != null) {
            final CacheState state = cacheService.getStatus(url);
            canDownloadThis = (state != CacheState.QUEUED
                    && state != CacheState.DOWNLOADING
                    && state != CacheState.DOWNLOADED
                    && state != CacheState.PLAYING);
        }
        return canDownloadThis;
    }
    
    /**
     * True when the bound service holds this same playlist, whatever track it is on.
     */
    private boolean isPlayingFromPlaylist() {
    	return (audioService != null 
    			&& playlist != null
    			&& playlist.isSameList(audioService.getPlaylist()));
    }
    
    /**
     * True only for QUEUED and DOWNLOADING, the two states in which a cancel makes sense. Returns
     * false when the cache service is unbound.
     */
    private boolean isQueuedOrDownloading(String url) {
        boolean canCancel = false;
        if (cacheService != null) {
            final CacheState state = cacheService.getStatus(url);
            canCancel = (state == CacheState.QUEUED
                    || state == CacheState.DOWNLOADING);
        }
        return canCancel;
    }
    
    /**
     * Only the list and track index are compared, so this is also true while that track is paused.
     */
    private boolean isCurrentTrackPlaying() {
    	return (audioService != null 
    			&& playlist != null
    			&& playlist.isSameList(audioService.getPlaylist())
    			&& audioService.getTrackIndex() == currentTrack);
    }
    
    /**
     * Empty and null URLs never match, so nothing matches while getCurrentUrl returns an empty
     * string.
     */
    final boolean isCurrentFile(String url) {
        return (url != null && url.length() > 0 && url.equals(getCurrentUrl()));
        
    }
    
    /**
     * Uses the same test as isCurrentTrackPlaying. PAUSED is recorded in the cache before the
     * pause intent is sent, so the cache state is already updated when the service acts.
     */
    final void pausePlayback() {
    	boolean canPause = (audioService != null 
    			&& playlist != null
    			&& playlist.isSameList(audioService.getPlaylist())
    			&& audioService.getTrackIndex() == currentTrack);
    	if (canPause) {
            if (cacheService != null) {
                cacheService.setStatus(getCurrentUrl(), CacheState.PAUSED);
            }
			startService(new Intent("com.mivorio.dev128364.app130095.audio.action.PAUSE", null, getApplicationContext(), AudioService.class));
		}
    }
    
    final void showStatus(String status) {
        if (statusText == null) {
            statusText = (TextView)findViewById(R.id.status_text);
        }
        if (statusText != null) {
            statusText.setText(status);
        }
    }

    /**
     * Falls back to 0, the track start, when the layout has no seek bar.
     */
    private int getSeekProgress() {
        return (getSeekBar() != null) ? seekBar.getProgress() : 0;
    }
    
    /**
	 * Shows the download status of the given file
	 */
    final void updateCacheStatus(String url) {
        if (cacheService != null) {
		    updateStatus(cacheService.getStatus(url));
        }
    }
    
    /**
     * An empty string stands for "no playlist" or no track at the index; isCurrentFile and the
     * receivers reject empty names, so no broadcast can match while either is unset.
     */
    final String getCurrentUrl() {
        return (playlist != null) ? playlist.getItemUri(currentTrack) : "";
    }
    
    /**
     * Only positive saved positions are applied. A stored 0 leaves the seek bar and time text as
     * they are.
     */
    final void updateProgressFromCache(String url) {
        if (cacheService != null) {
		    final int cachePos = cacheService.getProgress(url);
		    if (cachePos > 0 && getSeekBar() != null) {
	        	seekBar.setProgress(cachePos);
	        	setCurrentTime(TimeFormatter.formatTime(cachePos));
		    }
        }
    }
    
    /**
     * The item is visible only while the service plays this playlist at an index other than the
     * displayed one. The options menu is invalidated only when that visibility actually changes.
     */
    final void updateGotoItem() {
    	// Show or hide the go-to-current-track menu item
    	if (gotoItem != null) {
	    	boolean isVisible = gotoItem.isVisible();
    		boolean shouldShow = (audioService != null 
                    && currentTrack != -1 
                    && isPlayingFromPlaylist()
	                && (playlist != null && playlist.getCurrentIndex() != currentTrack));
	    	if (isVisible != shouldShow) {
	            gotoItem.setVisible(shouldShow);
	            invalidateOptionsMenu();
	    	}
    	}
    }
    
    private void setTotalTime(String time) {
    	if (totalTimeText == null) {
    		totalTimeText = (TextView)findViewById(R.id.time_total);
    	}
    	if (totalTimeText != null) {
    		totalTimeText.setText(time);
    	}
    }

    /**
     * Applies the same visibility rules as onPrepareOptionsMenu, but the menu is invalidated only
     * if some item changed. With no cache service or playlist, all three items are hidden.
     */
    final void updateDownloadMenu() {
        // Show download, cancel download, or delete menu item
        boolean changed = false;
        if (cacheService != null && playlist != null) {
    		final String uri = getCurrentUrl();
    		final AudioItem item = playlist.getItem(currentTrack);
    		// A remote, uncached track offers download or cancel, depending on state. For example,
    		// QUEUED shows cancel and hides download, and ERROR shows download. A cached remote
    		// track offers only delete.
    		final boolean isDownloadable = (item != null && item.isRemote() && !cacheService.isCached(uri));
            if (downloadItem != null) {
            	boolean isVisible = downloadItem.isVisible();
            	boolean shouldShow = (isDownloadable && canDownload(uri));
            	if (isVisible != shouldShow) {
            		downloadItem.setVisible(shouldShow);
            		changed = true;
            	}
            }
            if (cancelDownloadItem != null) {
            	boolean isVisible = cancelDownloadItem.isVisible();
            	boolean shouldShow = (isDownloadable && isQueuedOrDownloading(uri));
                if (isVisible != shouldShow) {
                	cancelDownloadItem.setVisible(shouldShow);
                	changed = true;
                }
            }
            if (deleteItem != null) {
            	boolean isVisible = deleteItem.isVisible();
            	boolean shouldShow = (item != null && item.isRemote() && cacheService.isCached(getCurrentUrl()));
            	if (isVisible != shouldShow) {
            		deleteItem.setVisible(shouldShow);
            		changed = true;
            	}
            }
        } else {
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
        }
        if (changed) {
        	invalidateOptionsMenu();
        }
    }
    
    final void setCurrentTime(String time) {
    	if (currentTimeText == null) {
    		currentTimeText = (TextView)findViewById(R.id.time_current);
    	}
    	if (currentTimeText != null) {
    		currentTimeText.setText(time);
    	}
    }
    
    /**
     * Zeroes the bar and shows the start time, for a stopped player or a track the service is not
     * playing.
     */
    final void resetProgress() {
    	if (seekBar == null) {
    		seekBar = (SeekBar)findViewById(R.id.seekbar);
    	}
    	if (seekBar != null) {
    		seekBar.setProgress(0);
    	}
    	setCurrentTime("0:00");
    }

    /**
     * Unlike getSeekBar, this re-reads the view every time. It then either mirrors the service,
     * when it is prepared on this exact list and track, or falls back to the progress stored in
     * the cache. Nothing happens while the audio service is unbound.
     */
    final void updateSeekBar() {
        seekBar = (SeekBar)findViewById(R.id.seekbar);
        if (seekBar != null && audioService != null) {
		    boolean playingThis = playlist != null && playlist.isSameList(audioService.getPlaylist()) && audioService.getTrackIndex() == currentTrack;
            if (audioService.isPrepared() && playingThis) {
                seekBar.setMax(audioService.getDuration());
                int position = audioService.getCurrentPosition();
                if (position > 0) {
                    seekBar.setProgress(position);
                    setCurrentTime(TimeFormatter.formatTime(position));
                } else {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
                // A duration of 0 or less from the service is shown as "0:00" rather than being
                // formatted.
                final int duration = audioService.getDuration();
                if (duration > 0) {
                    setTotalTime(TimeFormatter.formatTime(duration));
                } else {
                    setTotalTime("0:00");
                }
                if (audioService.isPlaying()) {
                    // Schedules the next position refresh one second ahead, only while playing.
                    // The position updater is expected to repeat this.
                    seekBar.postDelayed(positionUpdater, 1000);
                }
            } else {
                // set track progress to whatever the audio cache has
                AudioItem item = (playlist != null) ? playlist.getItem(currentTrack) : null;
                if (cacheService != null && item != null) {
                    int progress = cacheService.getProgress(item.getUri());
                    if (progress > 0) {
                        seekBar.setProgress(progress);
                        setCurrentTime(TimeFormatter.formatTime(progress));
                    } else {
                        seekBar.setProgress(0);
                        setCurrentTime("0:00");
                    }
                } else {
                    seekBar.setProgress(0);                      
                }
            }
            // A new listener is attached on every call. The play buttons end up showing pause only
            // when the service is playing this very track.
            seekBar.setOnSeekBarChangeListener(new EpisodeSeekBarListener(this));
            updatePlayButtons(audioService.isPlaying() && playingThis);
		}
    }
    
    final void startBlinking() {
    	if (blinker != null) {
    		blinker.start();
    	}
    }
    
    /**
     * Acts only once the current-time view has been found. It always leaves that view visible,
     * even if the blinker stopped it in the hidden phase.
     */
    final void stopBlinking() {
    	if (blinker != null && currentTimeText != null) {
    		blinker.stop();
    		currentTimeText.setVisibility(View.VISIBLE);
    	}
    }
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		// Reports the back press to ActivityTracker and then finishes this screen.
		ActivityTracker.onBackPressed(this);
		finish();
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onContextItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		// The item ids handled here (11 to 19) are the ones onCreateContextMenu adds.
		boolean result = true;
		switch (item.getItemId()) {
            case 11: // download and play
            case 12: // download
                if (cacheService != null) {
                    // A bound cache service is called directly. Otherwise an intent to the cache
                    // service carries the same URI and the same autoplay meaning.
                    cacheService.queueDownload(getCurrentUrl(), false, item.getItemId() == 11);
                } else {
	                final Intent audio = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
	                audio.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", getCurrentUrl());
	                audio.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", (item.getItemId() == 11)); 
	                startService(audio);
                }
            	break;
            case 19: // delete download
                if (cacheService != null) {
					cacheService.deleteAudio(getCurrentUrl());
                } else {
				    final Intent audio = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
				    audio.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", getCurrentUrl());
				    startService(audio);
                }
            	break;
            case 13: // cancel download
                if (cacheService != null) {
			        // Cancelling needs a bound cache service; there is no intent fallback.
			        cacheService.cancelDownload(getCurrentUrl());
			    }
				break;
            case 14: // stream
            	playTrack(PlayMode.STREAM);
            	break;
            case 15: // play
                // "Play" follows the preferred play mode, while item 14 above always streams.
                playTrack(playMode);
                break;
            case 16: // pause
            	if (isCurrentTrackPlaying()) {
            		pausePlayback();
            	}
            	break;
            case 17: // stop
                if (isPlayingFromPlaylist()) {
                    startService(new Intent("com.mivorio.dev128364.app130095.audio.action.STOP", null, getApplicationContext(), AudioService.class));
                }
                break;
            case 18: // rewind
                if (isPlayingFromPlaylist()) {
                    // Seeks the service to the start and clears the stored progress of the
                    // playlist's current item, which may differ from the displayed track. The seek
                    // bar is zeroed only when the displayed track is the one in the service.
                    audioService.seekTo(0);
                    if (cacheService != null && playlist != null) {
                        final AudioItem currentItem = playlist.getCurrentItem();
                        if (currentItem != null) {
                            cacheService.setProgress(currentItem.getUri(), 0);
                        }
                    }
	                if (getSeekBar() != null && isCurrentTrackPlaying()) {
		        		seekBar.setProgress(0);
		                setCurrentTime("0:00");
	                }
                }
                break;
            default:
            	result = super.onContextItemSelected(item);
		}
		return result;
	}

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come before any findViewById call below, because it creates the views those calls
        // return.
        setContentView(R.layout.podcast_episode_podcast7935);
        
		// Make certain elements easier to read
        TextView tv = (TextView)findViewById(R.id.status_text);
        if (tv != null) {
            try {
                // If ColorParser rejects the value, the exception is swallowed and the view keeps
                // its layout color.
                tv.setTextColor(ColorParser.parseColor("#bebebe"));
            } catch (IllegalArgumentException e) {
            }
        }
        
		// Register the play and pause buttons
		if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
		}
        if (playButton != null) {
			playButton.setOnClickListener(playClickListener);
            // Long-pressing the play button, pause button or button area opens the playback
            // context menu.
            registerForContextMenu(playButton);
		}
        if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
        if (pauseButton != null) {
			pauseButton.setOnClickListener(pauseClickListener);
            registerForContextMenu(pauseButton);
		}
		if (buttonsView == null) {
			buttonsView = findViewById(R.id.buttons);
		}
		if (buttonsView != null) {
			registerForContextMenu(buttonsView);
		}
		
        if (titleResId == -1) {
            // The lookup runs only while the index is still unresolved.
            titleResId = ActionBarHelper.getActivityIndex(this, "com.mivorio.dev128364.app130095.Podcast7935");
        }

        final ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ActionBarHelper.setupActionBar(ab, true, styleHelper.getStyle(this, "list"));
            // Attempt to customize the title bar
            if (titleResId >= 0) {
                ActionBarHelper.setTitle(ab, ActionBarHelper.getTitle(this, titleResId));
            } else {
                ActionBarHelper.setTitle(ab, getString(R.string.app_name));
            }
        }
		// Show the background image
		backgroundImage = (ImageView)findViewById(R.id.background_image);
		if (backgroundImage != null) {
			ImageLoader2.loadImage(backgroundImage, getResources(), R.drawable.podcast7935_background_image);
		}

		// Tint the frosting
		final View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// The value is in ARGB form: alpha 0x7f is about half opacity over the dark grey
			// 0x333333.
			frosting.setBackgroundColor(0x7f333333);
		}

		// Restores the displayed track index written by onSaveInstanceState under "Track".
		if (savedInstanceState != null) {
			currentTrack = savedInstanceState.getInt("Track");
            if (playlist != null && currentTrack != -1) {
                showTrack(currentTrack);
            }
		}
		if (playlist != null && currentTrack == -1) {
			final Intent intent = this.getIntent();
			if (intent != null) {
				final int trackArg = intent.getIntExtra("TRACK_INDEX", -1);
				
                playlist = Podcast7935_PlaylistManager.getCurrentPlaylist();
                showTrack(trackArg);
			}
		}
        ActivityTracker.onCreate(this);
        // Control audio stream from here
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateContextMenu(android.view.ContextMenu, android.view.View, android.view.ContextMenu.ContextMenuInfo)
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		
		super.onCreateContextMenu(menu, v, menuInfo);

        if (menu != null) {
		    menu.setHeaderTitle(R.string.audio_context_menu_title);

		    // The playback entries are added only when both the cache service and the playlist are
		    // available. Otherwise the menu has just its header.
		    if (cacheService != null && playlist != null) {
                final AudioItem item = playlist.getItem(currentTrack);
                // A remote, uncached track gets download, cancel, stream, pause and stop entries.
                // Any other track gets the plain play, pause and stop entries.
                if (item != null && item.isRemote() && !cacheService.isCached(getCurrentUrl())) {
                    if (downloadEnabled && canDownload(getCurrentUrl())) {
                        addMenuItem(menu, 11, R.string.audio_context_menu_download_and_play);
                        addMenuItem(menu, 12, R.string.audio_context_menu_download);
                    }
                    if (isQueuedOrDownloading(getCurrentUrl())) {
                        addMenuItem(menu, 13, R.string.audio_context_menu_cancel_download);
                    }
                    final String uri = getCurrentUrl();
                    boolean canStream = false;
                    if (cacheService != null) {
                        final CacheState state = cacheService.getStatus(uri);
                        // Stream is offered only when the track is not already streaming,
                        // downloading, downloaded, playing or paused.
                        canStream = (state != CacheState.STREAMING
                                && state != CacheState.DOWNLOADING
                                && state != CacheState.DOWNLOADED
                                && state != CacheState.PLAYING
                                && state != CacheState.PAUSED);
                    }
                    if (canStream) {
                        addMenuItem(menu, 14, R.string.audio_context_menu_stream);
                    }
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (audioService != null) {
                    if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                        addMenuItem(menu, 15, R.string.audio_context_menu_play);
                    }
                    if (isCurrentTrackPlaying() && audioService.isPlaying()) {
                        addMenuItem(menu, 16, R.string.audio_context_menu_pause);
                    }
                    if (isCurrentTrackPlaying() && (audioService.isPlaying() || audioService.isPaused())) {
                        addMenuItem(menu, 17, R.string.audio_context_menu_stop);
                    }
                } else if (!isCurrentTrackPlaying() || !audioService.isPlaying()) {
                    addMenuItem(menu, 15, R.string.audio_context_menu_play);
                }
                // Rewind is offered only when the seek bar shows a position past the start.
                if (seekBar != null && seekBar.getProgress() > 0) {
                    addMenuItem(menu, 18, R.string.audio_context_menu_rewind);
                }
                if (cacheService.isCached(getCurrentUrl())) {
                    addMenuItem(menu, 19, R.string.audio_context_menu_delete);
		        }
		    }
        }
	}
    
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Dialog id 0 comes from DialogFactory; every other id is left to the superclass.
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
	public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		final MenuInflater menuInflater = this.getSupportMenuInflater();
		menuInflater.inflate(R.menu.podcast_episode_options_menu, menu);

		// Keep the items that are shown or hidden later
		gotoItem = menu.findItem(R.id.goto_current_track);
		downloadItem = menu.findItem(R.id.download);
		cancelDownloadItem = menu.findItem(R.id.cancel_download);
		deleteItem = menu.findItem(R.id.delete);
		
		// When sharing is on, the share text is built once, here, from the displayed track. When
		// it is off, the share item is removed from the menu.
		if (shareEnabled) {
            final com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);
            if (shareItem != null) {
    	        final ShareActionProvider provider = (ShareActionProvider)shareItem.getActionProvider();
    	        if (provider != null) {
                    provider.setShareHistoryFileName("share_history.xml");
    	            String toShare = "";
    	            final String appName = this.getTitle().toString();
                    if (playlist != null) {
                        final AudioItem item = playlist.getItem(currentTrack);
                        if (item != null) {
                            toShare = item.getTitle();
                            final String author = item.getArtist();
                            final String credit = item.getAlbum();
                            final String dateStr = item.getDate();
                            final boolean hasAuthor = (author != null && author.length() > 0);
                            final boolean hasCredit = (credit != null && credit.length() > 0);
                            final boolean hasDate = (dateStr != null && dateStr.length() > 0);
                    
                            // Any non-empty artist, album or date adds a parenthesised part. For
                            // example, title "Ep 5", artist "Host" and a parsable date give "Ep 5
                            // (Host, <date>) <uri>". A date DateParser cannot read is left out.
                            if (hasAuthor || hasCredit || hasDate) {
                                toShare += " (";
                                if (hasAuthor) {
                                    toShare += author;
                                    if (hasCredit) {
                                        toShare += ", " + credit;
                                    }
                                    if (hasDate) {
                                        final Date dt = DateParser.parse(dateStr);
                                        if (dt != null) {
                                            toShare += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasCredit) {
                                    toShare += credit;
                                    if (hasDate) {
                                        final Date dt = DateParser.parse(dateStr);
                                        if (dt != null) {
                                            toShare += ", " + DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                        }
                                    }
                                } else if (hasDate) {
                                    final Date dt = DateParser.parse(dateStr);
                                    if (dt != null) {
                                        toShare += DateUtils.formatDateTime(this, dt.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                                    }
                                }
                                toShare += ")";
                            }
                            toShare += " ";
                            toShare += item.getUri();
                        }
                    } else {
                        // With no playlist, the share text is just the activity title.
                        toShare = appName;
                    }
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.listening_to, toShare));
			        provider.setShareIntent(shareIntent);
    	        }
            }
        } else {
			menu.removeItem(R.id.share);
		}
        ActionBarHelper.inflateCommonMenu(menuInflater, menu, true);
		return super.onCreateOptionsMenu(menu);
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
		ActivityTracker.onDestroy(this);
		super.onDestroy();
		// Clears the drawables so the background image's references are dropped along with the
		// screen.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onNewIntent(android.content.Intent)
     */
    @Override
    protected void onNewIntent(Intent intent) {
    	// A new intent replaces the playlist only when the manager has one. It changes the
    	// displayed track only when the intent carries a TRACK_INDEX.
    	if (intent != null) {
			setIntent(intent);
	        Playlist list = Podcast7935_PlaylistManager.getCurrentPlaylist();
	        if (list != null) {
		    	playlist = list;
	        }
			final int trackArg = intent.getIntExtra("TRACK_INDEX", -1);
			if (trackArg != -1) {
				showTrack(trackArg);
			}
    	}
    }
    
    /* (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
        case R.id.preferences:
        	// Launch the actual preferences dialog
			final Intent pref = new Intent(this, PodcastPreferences.class);
        	startActivity(pref);
        	break;
        case R.id.stop:
            if (isPlayingFromPlaylist()) {
                startService(new Intent("com.mivorio.dev128364.app130095.audio.action.STOP", null, getApplicationContext(), AudioService.class));
            }
            break;
        case R.id.download:
            if (cacheService != null) {
                // The options-menu download never autoplays, unlike context item 11.
                cacheService.queueDownload(getCurrentUrl(), false, false);
            } else {
                final Intent audio = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                audio.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", getCurrentUrl());
                audio.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false);
                startService(audio);
            }
        	break;
        case R.id.cancel_download:
            if (cacheService != null) {
		        cacheService.cancelDownload(getCurrentUrl());
		    }
			break;
        case R.id.goto_current_track:
            if (playlist != null ) {
                // Jumps to the track the playlist marks as current. -1 means there is none, and
                // the user is told.
                final int trackIndex = playlist.getCurrentIndex();
                if (trackIndex != -1) {
                	showTrack(trackIndex);
                } else {
                    Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
            }
        	break;
        case R.id.rewind:
            if (isPlayingFromPlaylist()) {
                // Behaves the same as context item 18.
                audioService.seekTo(0);
                if (cacheService != null && playlist != null) {
                    final AudioItem currentItem = playlist.getCurrentItem();
                    if (currentItem != null) {
                        cacheService.setProgress(currentItem.getUri(), 0);
                    }
                }
                if (getSeekBar() != null && isCurrentTrackPlaying()) {
                    seekBar.setProgress(0);
                    setCurrentTime("0:00");
                }
            }
            break;
        case R.id.delete:
            if (cacheService != null) {
				cacheService.deleteAudio(getCurrentUrl());
            } else {
			    final Intent audio = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
			    audio.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", getCurrentUrl());
			    startService(audio);
            }
        	break;
        default:
            if (ActionBarHelper.handleMenuItem(this, item)) {
                result = true;
            } else {
                result = super.onOptionsItemSelected(item);
            }
            break;
		}
		return result;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
    protected void onPause() {
		ActivityTracker.onPause(this);
		super.onPause();
    }

	/* (non-Javadoc)
	 * @see android.app.Activity#onPrepareDialog(int, android.app.Dialog)
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
	}

	@Override
	public boolean onPrepareOptionsMenu(com.actionbarsherlock.view.Menu menu) {
		// Show goto track change menu item
		if (gotoItem != null) {
			// Recomputes every item's visibility on each prepare. Unlike updateDownloadMenu, the
			// download group here is also gated by downloadEnabled.
			if (playlist != null && audioService != null) {
				final boolean isPlayingPlaylist = playlist.isSameList(audioService.getPlaylist()); 
				final int playIndex = playlist.getCurrentIndex(); 
		        gotoItem.setVisible(isPlayingPlaylist 
		                && playIndex != -1 
		                && playIndex != currentTrack);
			} else {
				gotoItem.setVisible(false);
			}
		}
        // Show download, cancel download, or delete menu item
        if (downloadEnabled && cacheService != null && playlist != null) {
    		final String uri = getCurrentUrl();
    		final AudioItem item = playlist.getItem(currentTrack);
    		final boolean isDownloadable = (item != null && item.isRemote() && !cacheService.isCached(uri));
            if (downloadItem != null) {
                downloadItem.setVisible(isDownloadable && canDownload(uri));
            }
            if (cancelDownloadItem != null) {
                cancelDownloadItem.setVisible(isDownloadable && isQueuedOrDownloading(uri));
            }
            if (deleteItem != null) {
                deleteItem.setVisible(item != null && item.isRemote() && cacheService.isCached(getCurrentUrl()));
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

	/* (non-Javadoc)
	 * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	@Override
	protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
    protected void onResume() {
		super.onResume();
		ActivityTracker.onResume(this);
    }
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		return super.onRetainNonConfigurationInstance();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key "Track" must match the one onCreate reads back.
        outState.putInt("Track", currentTrack);
	}

	/* (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		ActivityTracker.onStart(this);

		// Loads the shared playlist if none is held yet. It then shows the remembered track, or
		// otherwise the intent's TRACK_INDEX.
		if (playlist == null) {
            playlist = Podcast7935_PlaylistManager.getCurrentPlaylist();
		}
		if (playlist != null) {
			if (currentTrack != -1) {
				showTrack(currentTrack);
			} else {
				final Intent intent = this.getIntent();
				if (intent != null) {
					final int trackArg = intent.getIntExtra("TRACK_INDEX", -1);
					if (trackArg != -1) {
						showTrack(trackArg);
					}
				}
			}
		}

        // The preference is re-read on every start, so a change made in preferences applies when
        // this screen returns.
        playMode = PodcastPreferences.getDefaultPlayMode(this);
        
		// Bind to service
    	if (!serviceBound && !serviceBindPending) {
            serviceBindPending = true;
			Intent intent = new Intent("com.mivorio.dev128364.app130095.audio.action.START", null, getApplicationContext(), AudioService.class);
            intent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
			bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
    	}

        // Bind to audio cache
        if (!cacheBound && !cacheBindPending) {
            cacheBindPending = true;
            Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.START", null, getApplicationContext(), AudioCacheService.class);
            bindService(intent, cacheConnection, Context.BIND_AUTO_CREATE);
        }

    	// Each receiver is registered only while its field is null. onStop unregisters it and
    	// nulls the field, so every start/stop cycle registers it exactly once.
    	if (audioReceiver == null) {
    		final IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED");
    		receiverFilter.addAction("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED");
    		receiverFilter.addAction("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED");
    		receiverFilter.addAction("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED");
            receiverFilter.addAction("com.mivorio.dev128364.app130095.broadcast.ERROR");
    		receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		audioReceiver = new AudioServiceReceiver();
    		if (audioReceiver != null) {
	        	registerReceiver(audioReceiver, receiverFilter);
    		}
    	}

        if (downloaderReceiver == null) {
            final IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev128364.app130095.FileDownloader.broadcast.DOWNLOADED");
            receiverFilter.addAction("com.mivorio.dev128364.app130095.FileDownloader.broadcast.PROGRESS");
            receiverFilter.addAction("com.mivorio.dev128364.app130095.FileDownloader.broadcast.CANCELLED");
            receiverFilter.addAction("com.mivorio.dev128364.app130095.FileDownloader.broadcast.ERROR");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                // Only broadcasters holding AudioCacheService.BROADCAST_PERMISSION can reach this
                // receiver.
                registerReceiver(downloaderReceiver, receiverFilter, AudioCacheService.BROADCAST_PERMISSION, null);
            }
        }

        if (cacheReceiver == null) {
            final IntentFilter receiverFilter = new IntentFilter("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED");
            receiverFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE");
            receiverFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE");
            receiverFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED");
            receiverFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED");
            receiverFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR");
            receiverFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED");
            receiverFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADING");
            receiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver();
            if (cacheReceiver != null) {
                registerReceiver(cacheReceiver, receiverFilter);
            }
        }

    	// Runs after binding has only been requested, so it refreshes the controls only if the
    	// audio service is already bound; otherwise it does nothing.
    	updateSeekBar();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop() {
		super.onStop();
        if (cacheService != null) {
            // Saves under the same file name that the LOADED broadcast is matched against.
            cacheService.saveCache("Podcast7935_cache.dat");
        } else {
            final Intent cache = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.SAVE_CACHE", null, getApplicationContext(), AudioCacheService.class);
            cache.putExtra("com.mivorio.dev128364.app130095.extra.FILENAME", "Podcast7935_cache.dat");
            startService(cache);
        }
    	// A bind still pending was already registered by bindService, so it is unbound too. Both
    	// flags are then cleared so the next onStart binds afresh.
    	if (serviceBound || serviceBindPending) {
    		unbindService(audioConnection);
	        serviceBound = false;
            serviceBindPending = false;
    		audioService = null;
    	}
        if (cacheBound || cacheBindPending) {
            unbindService(cacheConnection);
            cacheBound = false;
            cacheBindPending = false;
            cacheService = null;
        }
    	if (audioReceiver != null) {
    		unregisterReceiver(audioReceiver);
    		audioReceiver = null;
    	}
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }
        // Drops the cached views so the next lookup after a restart finds them again.
        statusText = null;
        seekBar = null;
		ActivityTracker.onStop(this);
	}

}
