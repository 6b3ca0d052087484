/*
 * Shows a playlist of radio tracks as a list screen and drives playback through a bound
 * AudioService, with downloads handled by a bound AudioCacheService. The playlist is either built
 * straight from four resource arrays or, when those arrays make it expandable, loaded, expanded
 * and saved by the Radio12637_PlaylistManager service, whose results return as broadcasts to
 * PlaylistManagerReceiver. User actions from the control buttons, list taps, context menu and
 * options menu become intents or calls to the services, while AudioServiceReceiver turns service
 * broadcasts into title, time, seek bar and button updates. onStart binds both services and
 * registers the three receivers, and onStop unbinds and unregisters them, so broadcasts reach the
 * screen only while it is started. The playlist field, the service references and the connected
 * and binding flags are the state these paths share.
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
import android.media.RingtoneManager;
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
 * Implements OnClickListener so the play, pause and stop buttons wired in onCreate report to
 * onClick, which also handles the previous, next, shuffle and repeat control ids.
 */
public class Radio12637 extends SherlockListActivity implements View.OnClickListener {
    // Member Variables:

    static boolean useCache = true; // handed to the service by PlayerServiceConnection
    /**
     * Static, so one helper serves every instance; onCreate asks it for the "list" style when
     * setting up the action bar.
     */
    private static StyleHelper styleHelper = new StyleHelper();

    private ServiceConnection playerConnection = new PlayerServiceConnection(this); // Callbacks for service binding, passed to bindService(*)
    private ServiceConnection cacheConnection = new CacheServiceConnection2(this); // Callbacks for service binding
    /**
     * Cancelled and dropped by onStop and by cancelAllTasks, so a refresh never outlives the
     * started screen.
     */
    private CacheRefreshTask2 refreshTask;
    private AudioServiceReceiver playerReceiver; // Broadcast Receiver that registers for events fired by AudioService
    private SetRingtoneReceiver setRingtoneReceiver; // Broadcast Receiver that registers for events fired by SetRingtoneService
    private PlaylistManagerReceiver playlistManagerReceiver; // Broadcast Receiver that registers for events fired by Radio12637_PlaylistManager

    RepeatingTask repeatingTask = new RepeatingTask(new VisibilityBlinker(this)); // Blinks the play time while paused
    private final Handler handler = new Handler(); // Posts results from the track-info loaders
    Runnable progressUpdater = new ProgressUpdater(this); // Posted to the time view to update the play time display
    /**
     * Item whose track info was requested from the context menu. It is saved under
     * "GettingTrackInfo" so a recreated screen knows a lookup was pending, and onPrepareDialog
     * reads it to choose a loader.
     */
    AudioItem pendingItem;
    /**
     * Loader for track info that is currently running; cancelGetTrackInfoTask and onDestroy cancel
     * it and set it to null.
     */
    TrackInfoTask loadTask;
    /**
     * Content view of the track info dialog, inflated once in onCreateDialog; onPrepareDialog
     * fills its rows and onSaveInstanceState reads its scroll offset.
     */
    private View trackInfoView;
    /**
     * Refresh action from the options menu, or null when the menu has not been created or the item
     * was removed; showExpanding swaps its action view for a spinner.
     */
    private MenuItem refreshItem;
    /**
     * Values shown by the track info dialog. A null or empty value hides that row's heading, line
     * and text.
     */
    String trackTitle, trackAlbum, trackArtist, trackYear;
    String trackShoutcast, trackDescription;
    /**
     * Vertical scroll offset of the track info dialog, restored into the dialog's scroll view when
     * the description is shown again.
     */
    int scrollY;
    /**
     * List state carried from onRestoreInstanceState to onResume, where it is applied once and
     * then cleared.
     */
    private Parcelable listState;

    /**
     * Playlist shown in the list. When the playlist is expandable it stays null until a
     * PLAYLIST_LOADED or PLAYLIST_EXPANDED broadcast supplies it, so every use checks for null.
     */
    Playlist playlist;
    AudioService audioService;
    AudioCacheService cacheService;

    /**
     * True when the resource arrays describe a playlist that needs expanding. It decides whether
     * onCreate builds the list at once or asks the manager, and whether onStop saves and onRestart
     * reloads.
     */
    private boolean expandable;
    boolean showingTrackInfo;
    boolean serviceBound;
    boolean cacheServiceBound; // cache service bound
    boolean timeHidden; // blink phase of the time text
    boolean restorePending;
    /**
     * Set by onRetainNonConfigurationInstance during a configuration change and cleared again in
     * onPause.
     */
    private boolean retaining;
    private ImageView backgroundImage;
    TextView timeView;
    SeekBar seekBar;
    private TextView titleView;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    private PlayMode playMode = PlayMode.STREAM;

    /**
     * -1 means the theme has not been looked up yet; onCreate fetches it only in that case.
     */
    int themeId = -1;
    /**
     * One toast is kept and its text replaced, so quick repeated mode changes update one message
     * rather than creating a new toast each time.
     */
    private Toast toast = null;
    /**
     * connected and binding together guard bindService: onStart binds only when both are false,
     * and onStop unbinds when either is true so a bind that is still pending is released too.
     */
    boolean connected = false;
    private boolean binding = false;
    /**
     * Decides whether onCreateOptionsMenu keeps the refresh item; it is saved across recreation.
     */
    private boolean needRefresh;
    /**
     * Records a spinner request made before the refresh item existed, so onCreateOptionsMenu can
     * show the spinner once the item is created.
     */
    private boolean startProgress;

    // These control which context menu items are enabled
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * With these defaults the share entry appears in the context menu, the ringtone, notification
     * and alarm entries do not, and the share action is removed from the options menu.
     */
    private boolean showShare = false;

    // Text currently shown as the track title
    String statusText;
    boolean loading = false;
    /**
     * Display rotation read at the end of onCreate; -1 until then.
     */
    private int rotation = -1;

    /**
     * Added to a list row position to get the playlist index and subtracted for the reverse
     * mapping. It is never assigned in this class, so it stays 0 and rows and indexes coincide.
     */
    private int positionOffset;

    /**
     * Returns text describing the specified item.
     *
     * @param item The specified item, or null
     *
     * @return Text that describes the specified item
     */

    private String describeItem(AudioItem item) {
        // Example: title "Song", album "A", no artist, year "1999", local file gives "Song (A,
        // 1999)" before it is passed to the listening_to format.
        String result = "";

        if (item != null) {
            // Get the title
            String title = item.getTitle();

            if (title != null && title.length() > 0) {
                result = title;

                // Get whatever additional information is available
                String album = item.getAlbum();
                String artist = item.getArtist();
                String year = item.getDate();
                boolean hasAlbum = album != null && album.length() > 0;
                boolean hasArtist = artist != null && artist.length() > 0;
                boolean hasYear = year != null && year.length() > 0;

                // If we have any of the additional information, add it to the title
                if (hasAlbum || hasArtist || hasYear) {
                    result += " (";

                    if (hasAlbum) {
                        result += album;

                        if (hasArtist) {
                            result += ", " + artist;
                        }

                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasArtist) {
                        result += artist;

                        if (hasYear) {
                            result += ", " + year;
                        }
                    } else if (hasYear) {
                        result += year;
                    }

                    result += ")";
                }

                // Remote items also carry their URI, after a space, so the text points to the
                // stream or file being played.
                if (item.isRemote()) {
                    if (result.length() > 0) {
                        result += " ";
                    }

                    result += item.getUri();
                }
            } else {
                // With no title the URI stands in for the whole description; if the URI is empty
                // too, result stays "".
                String filename = item.getUri();

                if (filename != null && filename.length() > 0) {
                    result = item.getUri();
                }
            }
        }

        // The result is always wrapped in the listening_to string, even when it is "".
        return getString(R.string.listening_to, result);
    }

    /**
     * Checks run in a fixed order: external storage mounted, a playlist present, a valid index,
     * not a live stream, and a phone-capable device for the ringtone type; each failure shows its
     * own long toast. Only when all pass is SetRingtoneService started with the item, the playlist
     * folder and the type, and its outcome arrives as a broadcast to SetRingtoneReceiver.
     */
    private void setAsRingtone(int position, int type) {
        // Only do anything if we have external storage
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if (playlist != null) {
                AudioItem item = null;

                if (playlist.isValidIndex(position)) {
                    item = playlist.getItem(position);
                }

                if (item != null) {
                    if (item.getTrackType().isLiveStream()) {
                        // getTypeName throws for any type other than the three RingtoneManager
                        // constants, so callers must pass one of those even on this error path.
                        Toast toast = Toast.makeText(this,
                                getString(R.string.unable_to_set_live_stream,
                                        getTypeName(type)), Toast.LENGTH_LONG);
                        toast.show();
                    } else if (!isPhone() && type == RingtoneManager.TYPE_RINGTONE) {
                        Toast toast = Toast.makeText(this,
                                R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        Intent service = new Intent(this, SetRingtoneService.class);
                        service.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.AUDIO_ITEM", item);
                        service.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        service.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_TYPE", type);
                        startService(service);
                    }
                } else {
                    Toast toast = Toast.makeText(this,
                            R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else {
                Toast toast = Toast.makeText(this,
                        R.string.error_no_playlist, Toast.LENGTH_LONG);
                toast.show();
            }
        } else {
            Toast toast = Toast.makeText(this,
                    getString(R.string.unable_to_set_no_external_storage,
                            getTypeName(type)), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Asks the playlist manager to load the saved playlist file, passing the maximum acceptable
     * age in milliseconds. The answer arrives as PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which
     * makes the receiver expand the playlist instead. onCreate passes 0 when track info was
     * showing or pending and 86,400,000 ms (24 hours) otherwise.
     */
    private void loadPlaylist(long threshold) {
        Intent manager = new Intent("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.action.LOAD",
                null, this, Radio12637_PlaylistManager.class);
        manager.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", "Radio12637_playlist.json");
        manager.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.MAX_AGE_MILLISECS", threshold);
        startService(manager);
    }

    /**
     * Attaches the playlist to the list, restores the scroll position written by savePreferences,
     * and may start playback when restorePending is set. Loaded and expanded broadcasts call it
     * after each playlist replacement.
     */
    void restoreList(final ListView listView) {
        if (listView != null) {
            // The first call creates the adapter; later calls only swap the playlist into the
            // existing adapter so the list keeps its view state.
            if (getListAdapter() == null) {
                PlaylistAdapter adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio12637);
                setListAdapter(adapter);
            } else {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();

                if (adapter != null) {
                    adapter.setPlaylist(playlist);
                }
            }

            // getPreferences uses this activity's own preference file, the same one
            // savePreferences writes, so the listIndex and listTop keys match; with nothing saved
            // the list opens at row 0 with offset 0.
            SharedPreferences settings = getPreferences(MODE_PRIVATE);

            if (settings != null) {
                int index = settings.getInt("listIndex", 0);
                int offset = settings.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, offset);
            }

            // restorePending is cleared after one attempt, so later calls from load or expand
            // broadcasts do not restart playback.
            if (restorePending && playlist != null && audioService != null) {
                boolean sameList = playlist.isSameList(audioService.getPlaylist());

                // Starts the first track when the service is stopped, or paused on a different
                // list.
                if (audioService.isStopped() || (audioService.isPaused() && !sameList)) {
                    playTrack(0);
                }

                restorePending = false;
            }
        }
    }

    /**
     * Sets the shuffle mode on the screen's playlist and on the service's playlist, which may be a
     * different object, then stores the mode name under PLAYLIST_MODE. A toast appears only for a
     * non-empty message: onClick passes text, the options menu passes null.
     */
    private void setPlaylistMode(ShuffleMode shuffleMode, String message) {
        if (playlist != null) {
            playlist.setShuffleMode(shuffleMode);
        }

        Playlist serviceList = null;

        if (audioService != null) {
            serviceList = audioService.getPlaylist();
        }

        if (serviceList != null) {
            serviceList.setShuffleMode(shuffleMode);
        }

        // Save the mode so we can restore it later if we get shutdown
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev128364.app130095.AudioActivity",
                MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor preferences = settings.edit();

            if (preferences != null) {
                preferences.putString("PLAYLIST_MODE", shuffleMode.name());
                preferences.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * Repeat mode is set on the service itself and on the playlist, then stored under REPEAT_MODE.
     * onClick reads the current mode back from the service, so the service's value is the one that
     * drives the repeat cycle.
     */
    private void setRepeatMode(RepeatMode repeatMode, String message) {
        if (audioService != null) {
            audioService.setRepeatMode(repeatMode);
        }

        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }

        // Save the mode so we can restore it later if we get shutdown
        SharedPreferences settings = getSharedPreferences("com.mivorio.dev128364.app130095.AudioActivity",
                MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor preferences = settings.edit();

            if (preferences != null) {
                preferences.putString("REPEAT_MODE", repeatMode.name());
                preferences.commit();
            }
        }

        if (message != null && message.length() > 0) {
            showToast(message);
        }
    }

    /**
     * The toast is created lazily with empty text, and later calls only change its text and show
     * it again.
     */
    private void showToast(String message) {
        if (message != null && message.length() > 0) {
            if (toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if (toast != null) {
                toast.setText(message);
                toast.show();
            }
        }
    }

    /**
     * The pause button is shown only when isPlaying is true and the service is playing this
     * screen's list; otherwise the play button is shown. Example: the service plays another list,
     * so isCurrentlyPlaying is false and play stays visible. The buttons are looked up again if
     * the fields are still null.
     */
    void updatePlayButtons(boolean isPlaying) {
        boolean isCurrentlyPlaying = isPlaying && isPlayingThisList();

        if (playButton == null) {
            playButton = (ImageButton) findViewById(R.id.play);
        }

        if (playButton != null) {
            if (isCurrentlyPlaying) {
                playButton.setVisibility(View.GONE);
            } else {
                playButton.setVisibility(View.VISIBLE);
            }
        }

        if (pauseButton == null) {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }

        if (pauseButton != null) {
            if (isCurrentlyPlaying) {
                pauseButton.setVisibility(View.VISIBLE);
            } else {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns whether the specified item has been downloaded to the cache.
     *
     * @param uri The item's URI
     *
     * @return True if the cached file exists
     */

    boolean isCached(String uri) {
        // Returns false when the cache service is not bound, so an unbound cache makes every item
        // look uncached.
        return cacheService != null && uri != null && uri.length() > 0
                && new File(cacheService.getFilePath(uri)).exists();
    }

    /**
     * Marks the track as current in the playlist, hands the playlist to the service and sends the
     * play action with the track index. It binds to the service if no connection exists; otherwise
     * it refreshes the now-playing display directly. The list adapter must already be set, since
     * the item is read through it.
     */
    private void playTrack(int position) {
        if (playlist != null) {
            playlist.setCurrentIndex(position);
        }

        AudioItem trackItem = (AudioItem) getListAdapter().getItem(position);

        if (trackItem != null) {
            if (audioService != null) {
                audioService.setPlaylist(playlist);
                audioService.setPlayerType(3);
                // Auto-advance is turned off for tracks started from this screen.
                audioService.setAutoAdvance(false);

                Intent intent = new Intent(audioService.getPlayAction(),
                                    null, Radio12637.this, audioService.getClass());

                // Send the index of this track in the playlist
                intent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", position);
                startService(intent);
                // updateNowPlaying writes the title only while titleView is null, so clearing it
                // here makes the next update show the new track's text; setTrackTitle then looks
                // the view up again.
                titleView = null; // Invalidate field so the text field will be obtained again

                if (!connected) {
                    // Bind to the service so we can get updates
                    binding = true;
                    bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
                    // updateNowPlaying() will be called from the connection object
                } else {
                    updateNowPlaying();
                }
            }
        }
    }

    /**
     * Brings the given playlist's current index and playback state in line with the service, then
     * hands that playlist to the service.
     */
    void syncPlaylist(Playlist locPlaylist) {
        if (audioService != null && locPlaylist != null) {
            Playlist svcPlaylist = audioService.getPlaylist();

            if (svcPlaylist != null) {

                // Index matching is needed only when the service's list is not identical to the
                // screen's playlist; if it is not even the same list, the method returns and
                // leaves the service untouched.
                if (!svcPlaylist.isIdentical(playlist)) {
                    // Leave the service alone unless it still holds the same list
                    if (!svcPlaylist.isSameList(locPlaylist)) {
                        return;
                    }

                    int newTrack = svcPlaylist.getCurrentIndex();

                    // The service index is trusted only if its item is the track the service
                    // reports as current. Otherwise the current item is searched in the given
                    // list, first as an item and then by URI. Example: service index 5 holds a
                    // different track, but the current track sits at local index 3, so newTrack
                    // becomes 3.
                    if (newTrack == -1 || !AudioItem.isSameTrack(svcPlaylist.getItem(newTrack), audioService.getCurrentItem())) {
                        AudioItem item = audioService.getCurrentItem();

                        if (item != null) {
                            newTrack = locPlaylist.indexOf(item);

                            if (newTrack == -1) {
                                newTrack = locPlaylist.indexOfUri(item.getUri());
                            }
                        } else {
                            newTrack = -1;
                        }
                    }

                    // An index of -1, or any index outside the list, leaves the current index
                    // unchanged.
                    if (locPlaylist.isValidIndex(newTrack)) {
                        locPlaylist.setCurrentIndex(newTrack);
                    }
                }

                // The playback state is copied whenever the service has a playlist, even when the
                // lists are identical.
                locPlaylist.setPlaybackState(audioService.getPlaybackState());
            }

            // Update the service's playlist settings to match the saved settings
            audioService.setPlaylist(locPlaylist);
            audioService.setPlayerType(3);
        }
    }

    /**
     * Private method to update the text of the timeView.
     *
     * @param timeText A string containing the time text
     */

    void setTimeText(String timeText) {
        // The view is looked up lazily because onStop does not keep it but views may be re-fetched
        // after recreation; a missing view makes the call a no-op.
        if (timeView == null) {
            timeView = (TextView) findViewById(R.id.time_current);
        }

        if (timeView != null) {
            timeView.setText(timeText);
        }
    }

    /**
     * Returns a string describing a specified ringtone type.
     *
     * @param type The specified ringtone type. The values are defined by
     *             RingtoneManager: TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM.
     *
     * @return A string describing the specified ringtone type
     */

    private String getTypeName(int type) {
        String result;

        switch (type) {
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
            default:
                // Any other value is rejected with an exception instead of producing an empty
                // label.
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return result;
    }

    void setTrackTitle(String description) {
        // statusText is recorded even when the view cannot be found, so onSaveInstanceState keeps
        // it and the Stopped handling can compare against it.
        statusText = description;

        if (titleView == null) {
            titleView = (TextView) findViewById(R.id.track_title);
        }

        if (titleView != null) {
            titleView.setText(description);
        }
    }

    /**
     * Builds an empty playlist shell with the current shuffle mode and repeat off, publishes it as
     * the manager's current playlist, and sends EXPAND with the four track array resources and a
     * request to save afterwards. The filled list returns through a PLAYLIST_EXPANDED broadcast,
     * which reads the manager's current playlist. If building fails, a toast is shown and the
     * existing playlist is shown again.
     */
    final void expandPlaylist() {
        Intent manager = new Intent("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.action.EXPAND",
                null, getApplicationContext(), Radio12637_PlaylistManager.class);

        Playlist newPlaylist = new PlaylistBuilder(this)
								.setName("Radio12637/radio_playlist_130095_128364_12637")
								.setExpandMode(ExpandMode.AUTOMATIC)
								.setShuffleMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwner(getClass().getName())
								.build();

        if (newPlaylist != null) {
            // The shell is published before the service starts, so it is in place when the expand
            // request is handled.
            Radio12637_PlaylistManager.setCurrentPlaylist(newPlaylist);

            manager.putExtra(
                    "com.mivorio.dev128364.app130095.PlaylistManager.extra.FILES_RES_ID",
                    R.array.Radio12637_track_files);
            manager.putExtra(
                    "com.mivorio.dev128364.app130095.PlaylistManager.extra.TITLES_RES_ID",
                    R.array.Radio12637_track_titles);
            manager.putExtra(
                    "com.mivorio.dev128364.app130095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
                    R.array.Radio12637_track_descriptions);
            manager.putExtra(
                    "com.mivorio.dev128364.app130095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
                    R.array.Radio12637_track_types);
            manager.putExtra(
                    "com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME",
                    "Radio12637_playlist.json");
            manager.putExtra(
                    "com.mivorio.dev128364.app130095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
                    true);

            startService(manager);
            // The spinner runs until hideExpanding is called on PLAYLIST_EXPANDED, an
            // ERROR_EXPANDING error or onStop.
            showExpanding();
        } else {
            Toast toast = Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG);
            toast.show();
            restoreList(getListView());
        }
    }

    /**
     * Returns the shuffle mode used for navigating the playlist.
     *
     * @return The shuffle mode
     */

    final ShuffleMode getPlaylistMode() {
        ShuffleMode result = null;

        if (result == null) {
            // Priority is the screen's playlist, then the service, then SEQUENTIAL when neither
            // exists.
            if (playlist != null) {
                result = playlist.getShuffleMode();
            } else if (audioService != null) {
                result = audioService.getShuffleMode();
            } else {
                result = ShuffleMode.SEQUENTIAL;
            }
        }

        return result;
    }

    private void savePreferences() {
        // The first visible row and its pixel offset are stored together. Example: row 12 scrolled
        // 40 px above the top gives listIndex 12 and listTop -40, which restoreList passes back to
        // setSelectionFromTop.
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences settings = getPreferences(MODE_PRIVATE);

        if (settings != null) {
            SharedPreferences.Editor preferences = settings.edit();

            if (preferences != null) {
                preferences.putInt("listIndex", index);
                preferences.putInt("listTop", top);

                // The playback state and current track are stored only when a playlist exists.
                if (playlist != null) {
                    preferences.putString("playerState", playlist.getPlaybackState().name());
                    preferences.putInt("currentTrack", playlist.getCurrentIndex());
                }

                preferences.commit();
            }
        }
    }

    final boolean isPlayingThisList() {
        // The gate used by the buttons, menus and AudioServiceReceiver: true only when both
        // objects exist and the screen's playlist is the same list as the service's.
        return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
    }

    void startProgressTicker() {
        // Starts the blink of the time text shown while paused.
        if (repeatingTask != null) {
            repeatingTask.start();
        }
    }

    void stopProgressTicker() {
        // Stopping also forces the time view visible, so the text is not left hidden in the
        // blink's off phase. Nothing happens while the time view is unknown.
        if (repeatingTask != null && timeView != null) {
            repeatingTask.stop();
            timeView.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPhone() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);

        // A missing telephony service counts as a phone; only PHONE_TYPE_NONE marks a device
        // without one.
        return (telephonyManager == null ||
                telephonyManager.getPhoneType() !=
                        TelephonyManager.PHONE_TYPE_NONE);
    }

    /**
     * Share text comes from the first source that gives text: the active service's now-playing
     * text (ignored when it equals no_track) plus the URI of a remote item; otherwise the
     * description of the playlist's current item; otherwise the screen title. The active-service
     * branch does not check which list is playing.
     */
    private Intent buildShareIntent() {
        String shareText = "";

        if (audioService != null && audioService.isActive()) {
            String trackTitle = audioService.getNowPlayingText();

            if (trackTitle != null && trackTitle.length() > 0 &&
                    !trackTitle.equals(getString(R.string.no_track))) {
                shareText = getString(R.string.listening_to, trackTitle);
            }

            AudioItem currentItem = audioService.getCurrentItem();

            if (currentItem != null) {
                if (currentItem.isRemote()) {
                    if (shareText.length() > 0) {
                        shareText += " ";
                    }

                    shareText += currentItem.getUri();
                }
            }
        } else if (playlist != null && playlist.getCurrentIndex() != -1) {
            shareText = describeItem(playlist.getCurrentItem());
        }

        if (shareText.length() == 0) {
            shareText = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, shareText);

        return intent;
    }

    /**
     * If the refresh item does not exist yet, the request is kept in startProgress, and
     * onCreateOptionsMenu calls this again once the item is there.
     */
    private void showExpanding() {
        if (refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            startProgress = false;
        } else {
            startProgress = true;
        }
    }

    void resetProgress() {
        // Progress and time both go back to zero, matching the Stopped state.
        if (seekBar == null) {
            seekBar = (SeekBar) findViewById(R.id.seekbar);
        }

        if (seekBar != null) {
            seekBar.setProgress(0);
        }

        setTimeText("0:00");
    }

    /**
     * Clears the pending flag as well, so a menu created later does not bring the spinner back.
     */
    final void hideExpanding() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }

        startProgress = false;
    }

    /** Cancels the cache refresh, as onStop does; called when the cache service goes away. */
    void cancelAllTasks() {
        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }
    }

    /** Drops the track-info task, cancelling it if it still runs. */
    void cancelGetTrackInfoTask() {
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    /** The lookup for pendingItem is over, so a restart must not start it again. */
    void clearTrackInfoItem() {
        pendingItem = null;
    }

    /** New track info is shown from its top. */
    void resetTrackInfoScroll() {
        scrollY = 0;
    }

    /**
     * Updates the now-playing display from the service when it is playing this list.
     */

    final void updateNowPlaying() {
        // Does nothing while the service is playing a different list, so another screen's track
        // never appears here.
        if (audioService != null && isPlayingThisList()) {
            if (audioService.isActive()) {
                if (titleView == null) {
                    setTrackTitle(audioService.getNowPlayingText());
                }

                int position = audioService.getCurrentPosition();

                // -1 means the service has no position, shown as "0:00".
                if (position != -1) {
                    setTimeText(TimeFormatter.formatTime(position));
                } else {
                    setTimeText("0:00");
                }

                if (seekBar == null) {
                    seekBar = (SeekBar) findViewById(R.id.seekbar);
                }

                if (seekBar != null) {
                    // Positions are in ms; a live stream has no duration and leaves the bar empty.
                    seekBar.setMax(audioService.getDuration());
                }

                if (audioService.isPlaying()) {
                    if (timeView != null) {
                        // Schedules the next time update 1000 ms later, and only while playing.
                        // The runnable is posted to the time view, replacing one still pending.
                        timeView.removeCallbacks(progressUpdater);
                        timeView.postDelayed(progressUpdater, 1000);
                    }
                }
            } else {
                setTimeText("0:00");
            }

            // Buttons are updated whether the service is active or not.
            updatePlayButtons(audioService.isPlaying());
        }
    }

    /**
     * Publishes the playlist as the manager's current playlist before starting the SAVE request,
     * so it is in place when the service writes the file. It is called from onStop and after each
     * PLAYLIST_LOADED broadcast.
     */
    final void savePlaylist() {
        Intent manager = new Intent("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.action.SAVE",
                null, this, Radio12637_PlaylistManager.class);
        manager.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", "Radio12637_playlist.json");
        Radio12637_PlaylistManager.setCurrentPlaylist(playlist);
        startService(manager);
    }

    // Override methods:

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The tracker is notified before super, which may finish the activity.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    /**
     * Called when the user clicks one of the control buttons (Play, Pause, Stop, Next, Previous,
     * Shuffle, or Repeat). Manages the buttons themselves.
     *
     * @param v The View that was clicked.
     */

    @Override
    public void onClick(View v) {
        // Play, pause and stop always go to the service; previous and next go to the service only
        // while it plays this list, and otherwise move the playlist's own cursor without playing.
        if (v != null) {
            int id = v.getId();

            if (id == R.id.play) {
                // Just pass the playlist again to the service so it can start the new track
                if (audioService != null) {
                    audioService.setPlaylist(playlist);
                    audioService.setPlayerType(3);

                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    // The current index, or 0 without a playlist, tells the service which track to
                    // start.
                    int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
                    intent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", trackIndex);
                    intent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 3);

                    startService(intent);
                }
            } else if (id == R.id.pause) {
                if (audioService != null) {
                    startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.stop) {
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }
            } else if (id == R.id.prev) {
                // While another list is playing, the cursor moves locally and the rows are redrawn
                // so the highlighted track changes.
                if (isPlayingThisList()) {
                    startService(new Intent(audioService.getPreviousAction(), null, Radio12637.this,
                            audioService.getClass()));
                } else if (playlist != null) {
                    playlist.previous();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.next) {
                if (isPlayingThisList()) {
                    startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
                } else if (playlist != null) {
                    playlist.next(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast toast = Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG);
                    toast.show();
                }
            } else if (id == R.id.indicator_shuffle_box) {
                // Any mode other than SEQUENTIAL turns shuffle off, so the button toggles between
                // the two modes.
                if (getPlaylistMode() == ShuffleMode.SEQUENTIAL) {
                    setPlaylistMode(ShuffleMode.SHUFFLE, getString(R.string.audio_shuffle_is_on));
                } else {
                    setPlaylistMode(ShuffleMode.SEQUENTIAL, getString(R.string.audio_shuffle_is_off));
                }
            } else if (id == R.id.indicator_repeat_box) {
                // Cycle: OFF to ONE_TRACK to ALL_TRACKS and back to OFF. Example: a service on
                // ONE_TRACK moves to ALL_TRACKS; an unbound service counts as OFF, so the next
                // mode is ONE_TRACK.
                RepeatMode repeatMode = audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;

                switch (repeatMode) {
                    case OFF:
                        setRepeatMode(RepeatMode.ONE_TRACK,
                                getString(R.string.repeating_current_song));
                        break;
                    case ONE_TRACK:
                        setRepeatMode(RepeatMode.ALL_TRACKS,
                                getString(R.string.repeating_all_songs));
                        break;
                    case ALL_TRACKS:
                        setRepeatMode(RepeatMode.OFF,
                                getString(R.string.repeat_is_off));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(android.view.MenuItem item) {
        // The menu item id is the list row position set in onCreateContextMenu, and the group id
        // selects the action; an id of -1 goes to super.
        boolean result = true;
        int index = item.getItemId();

        if (index != -1) {
            // Converts the row position to a playlist index, as onCreateContextMenu does.
            index += positionOffset;

            switch (item.getGroupId()) {
                // Groups 14 and 15 both start the selected track.
                case 14:
                    playTrack(index);
                    break;
                case 15:
                    playTrack(index);
                    break;
                // Pause and stop apply only when the selected index is the current track of the
                // list the service is playing; otherwise nothing is sent.
                case 16:
                    if (audioService != null && playlist != null) {
                        boolean pauseCurrentTrack = playlist.isSameList(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);

                        if (pauseCurrentTrack) {
                            audioService.setPlayerType(3);
                            audioService.setAutoAdvance(false);
                            startService(new Intent(audioService.getPauseAction(), null, Radio12637.this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                case 17:
                    if (audioService != null && playlist != null) {
                        boolean stopCurrentTrack = playlist.isSameList(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);

                        if (stopCurrentTrack) {
                            audioService.setPlayerType(3);
                            audioService.setAutoAdvance(false);
                            startService(new Intent(audioService.getStopAction(), null, Radio12637.this,
                                    audioService.getClass()));
                        }
                    }
                    break;
                // The playing track is sought to 0 and its saved cache progress reset; any other
                // track only has its cache progress reset, which needs the cache service. The rows
                // are redrawn only when something was reset.
                case 18:
                    if (audioService != null && playlist != null) {
                        boolean needReset = false;
                        boolean trackIsPlaying = playlist.isSameList(audioService.getPlaylist()) &&
                                playlist.isCurrentIndex(index);

                        if (trackIsPlaying) {
                            audioService.setPlayerType(3);
                            audioService.setAutoAdvance(false);
                            audioService.seekTo(0);
                            needReset = true;

                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                            }
                        } else {
                            if (cacheService != null) {
                                cacheService.setProgress(playlist.getItemUri(index), 0);
                                needReset = true;
                            }
                        }

                        if (needReset) {
                            BaseAdapter adapter;

                            adapter = (BaseAdapter) getListAdapter();

                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                // Groups 11 and 12 download a remote, non-live item, with autoplay true for 11 and
                // false for 12. A bound cache service queues the download directly; otherwise the
                // cache service is started with a DOWNLOAD intent carrying the same choices.
                case 11:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);

                        if (item2 != null && item2.isRemote()) {
                            if (!item2.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.queueDownload(item2.getUri(), false, true);
                                } else {
                                    Intent service = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null,
                                                                    getApplicationContext(),
                                                                    AudioCacheService.class);
                                    service.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", item2.getUri());
                                    service.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", true);
                                    startService(service);
                                }
                            }
                        }
                    }
                    break;
                case 12:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);

                        if (item2 != null && item2.isRemote()) {
                            if (!item2.getTrackType().isLiveStream()) {
                                if (cacheService != null) {
                                    cacheService.queueDownload(item2.getUri(), false, false);
                                } else {
                                    Intent service = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null,
                                                                    getApplicationContext(),
                                                                    AudioCacheService.class);
                                    service.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", item2.getUri());
                                    service.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false);
                                    startService(service);
                                }
                            }
                        }
                    }
                    break;
                // Cancelling a download needs the bound cache service; without it nothing happens.
                case 13:
                    if (playlist != null && cacheService != null) {
                        AudioItem item2 = playlist.getItem(index);

                        if (item2 != null) {
                            cacheService.cancelDownload(item2.getUri());
                        }
                    }
                    break;
                // Deletes the cached copy through the bound service, or through a started DELETE
                // intent when it is not bound.
                case 19:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);

                        if (item2 != null) {
                            if (cacheService != null) {
                                cacheService.deleteAudio(item2.getUri());
                            } else {
                                Intent service = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DELETE", null,
                                                                getApplicationContext(),
                                                                AudioCacheService.class);
                                service.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", item2.getUri());
                                startService(service);
                            }
                        }
                    }
                    break;
                // Shares a description of the selected item as plain text; without a playlist or
                // item a toast explains why and nothing is shared.
                case 4:
                    if (shareEnabled) {
                        Intent sendIntent = null;

                        if (playlist != null) {
                            AudioItem selectedItem = playlist.getItem(index);

                            if (selectedItem != null) {
                                String shareText = describeItem(selectedItem);

                                if (shareText.length() == 0) {
                                    shareText = getString(R.string.listening_to,
                                            ActionBarHelper.getTitle(this, themeId));
                                }

                                sendIntent = new Intent(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                            } else {
                                Toast toast = Toast.makeText(this,
                                        R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG);
                                toast.show();
                            }
                        } else {
                            Toast toast = Toast.makeText(this,
                                    R.string.error_no_playlist, Toast.LENGTH_LONG);
                            toast.show();
                        }

                        if (sendIntent != null) {
                            startActivity(sendIntent);
                        }
                    }
                    break;
                // Ringtone, notification and alarm actions run only when the matching flag is set,
                // the same flags that decide whether onCreateContextMenu adds them.
                case 1:
                    if (ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    break;
                // Keeps the item for the lookup and shows the progress dialog; onPrepareDialog for
                // that dialog starts the loader.
                case 6:
                    if (playlist != null) {
                        AudioItem item2 = playlist.getItem(index);

                        if (item2 != null) {
                            item2.getTrackType().isLiveStream();
                            pendingItem = item2;
                            showDialog(3);
                        }
                    }
                    break;
                case 2:
                    if (notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    break;
                case 3:
                    if (alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    break;
                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        } else {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    /**
     * Sets up the controls, the action bar and the playlist.
     *
     * @param savedInstanceState Bundle with the state saved in onSaveInstanceState().
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list layout holds a stub that is replaced by the radio controls before any control
        // is looked up.
        setContentView(R.layout.audio_list);

        ViewStub stub = (ViewStub) findViewById(R.id.music_controls);

        if (stub != null) {
            stub.setLayoutResource(R.layout.radio_controls);
            // With NO_ID the inflated controls keep the id from their own layout.
            stub.setInflatedId(View.NO_ID);

            View baseView = stub.inflate();

            if (baseView == null) {
                stub.setVisibility(View.GONE);
            } else {
                // This local view shadows the field, so the field stays null and is found on the
                // first setTrackTitle.
                TextView titleView = (TextView) baseView.findViewById(R.id.track_title);

                if (titleView != null) {
                    try {
                        // A color that fails to parse leaves the default text color.
                        titleView.setTextColor(ColorParser.parseColor("#bebebe"));
                    } catch (IllegalArgumentException e) {
                    }
                }
            }
        }

        playButton = (ImageButton) findViewById(R.id.play);

        if (playButton != null) {
            playButton.setOnClickListener(this);
        }

        pauseButton = (ImageButton) findViewById(R.id.pause);

        if (pauseButton != null) {
            pauseButton.setOnClickListener(this);
        }

        stopButton = (ImageButton) findViewById(R.id.stop);

        if (stopButton != null) {
            stopButton.setOnClickListener(this);
        }

        // The theme is fetched once and later reused by onStart and the share fallback.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            ActionBarHelper.setupActionBar(actionBar, false, styleHelper.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        ListView listView = getListView();

        registerForContextMenu(listView);
        backgroundImage = (ImageView) findViewById(R.id.background_image);

        if (backgroundImage != null) {
            ImageLoader2.loadImage(backgroundImage, getResources(), R.drawable.radio12637_background_image);
        }

        View frostingView = findViewById(R.id.background_frosting);

        if (frostingView != null) {
            // ARGB color with alpha 0x7F, about half opaque, laid over the background image.
            frostingView.setBackgroundColor(0x7F333333);
        }

        boolean gettingTrackInfo;

        // Determine whether there is saved-instance info
        if (savedInstanceState != null) {
            // A saved dialog flag or pending item means track info must reappear, which later
            // makes an expandable playlist load with a maximum age of 0.
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            pendingItem = savedInstanceState.getParcelable("GettingTrackInfo");
            gettingTrackInfo = pendingItem != null || showingTrackInfo;

            trackTitle = savedInstanceState.getString("TrackInfoTitle");
            trackAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackArtist = savedInstanceState.getString("TrackInfoArtist");
            trackYear = savedInstanceState.getString("TrackInfoYear");
            trackShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackDescription = savedInstanceState.getString("TrackInfoDescription");
            scrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");

            // Restores the title text that was shown before recreation.
            if (statusText != null) {
                setTrackTitle(statusText);
            }

            // Determine whether we need to start the 'Expanding playlist' progress indicator
            startProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefresh = savedInstanceState.getBoolean("NeedRefreshAction");
            expandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        } else {
            gettingTrackInfo = false;
        }

        restorePending = false;

        // While the manager is still loading (e.g. after a rotation) and there is no saved state,
        // expandability is worked out again, and the refresh action is shown exactly when the list
        // is expandable. The result arrives as a broadcast.
        if (Radio12637_PlaylistManager.isLoading(this)) {
            if (savedInstanceState == null) {
                // Check to see if the playlist is expandable
                needRefresh = expandable = Playlist.isExpandable(this,
                    R.array.Radio12637_track_types,
                    R.array.Radio12637_track_files);
            }

            // A running expand gets its spinner back at once, or via startProgress when the menu
            // is not ready.
            if (Radio12637_PlaylistManager.isExpanding(this)) {
                showExpanding();
            }
        } else {
            // Check to see if the playlist is expandable
            expandable = Playlist.isExpandable(this,
                    R.array.Radio12637_track_types,
                    R.array.Radio12637_track_files);

            // An expandable list is not built here; it arrives through the manager's broadcasts
            // and keeps the refresh action in the menu.
            if (expandable) {
                needRefresh = true;

                if (showingTrackInfo || gettingTrackInfo)
                    loadPlaylist(0);
                else
                    loadPlaylist(86400000L);
            } else {
                // Create the playlist
                playlist = new PlaylistBuilder(this)
								.setName("Radio12637/radio_playlist_130095_128364_12637")
								.addTracks(this,
								    R.array.Radio12637_track_files,
								    R.array.Radio12637_track_titles,
								    R.array.Radio12637_track_descriptions,
								    R.array.Radio12637_track_types)
								.setExpandMode(ExpandMode.AUTOMATIC)
								.setShuffleMode(getPlaylistMode())
								.setRepeatMode(RepeatMode.OFF)
								.setOwner(getClass().getName())
								.build();

                restoreList(listView);
            }
        }

        // Hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.setupAds(this, (LinearLayout)findViewById(R.id.contentLayout), AdPosition.NONE, false);
        AnalyticsHelper.trackActivity(this);

	    // The current rotation is stored in the rotation field.
	    WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
	    Display display = manager.getDefaultDisplay();

	    if (display != null)
		    rotation = display.getRotation();
    }

    /**
     * Creates the Context Menu when the user long presses a track title.
     *
     * @param menu The menu.
     * @param v The view for which the menu is created.
     * @param menuInfo Info about the menu, based on the view and adapter settings.
     */

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Entries use the raw row position as item id; onContextItemSelected adds positionOffset
        // again, so both sides must use the same offset.
        super.onCreateContextMenu(menu, v, menuInfo);

        AdapterView.AdapterContextMenuInfo adapterMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int position = adapterMenuInfo.position + positionOffset;

        if (playlist != null && playlist.isValidIndex(position)) {
            AudioItem item = playlist.getItem(position);

            if (item != null) {
                // With an item the header shows its title and a track info entry is added;
                // otherwise only a generic header is set.
                menu.setHeaderTitle(item.getTitle());
                menu.add(6, adapterMenuInfo.position, 0, R.string.audio_context_menu_track_info);
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            // The ringtone entry also requires a phone-capable device, matching the check in
            // setAsRingtone.
            if (ringtoneEnabled && isPhone()) {
                menu.add(1, adapterMenuInfo.position, 0, R.string.audio_context_menu_ringtone);
            }

            if (notificationEnabled) {
                menu.add(2, adapterMenuInfo.position, 0, R.string.audio_context_menu_notification_sound);
            }

            if (alarmEnabled) {
                menu.add(3, adapterMenuInfo.position, 0, R.string.audio_context_menu_alarm_sound);
            }

            if (shareEnabled) {
                menu.add(4, adapterMenuInfo.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the dialogs for this activity: the dialog from DialogFactory, the track
     * information dialog, and the progress wheel shown while the track information loads.
     *
     * @param id The ID of the dialog to be displayed.
     *
     * @return The dialog for the specified ID.
     */

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;

        switch (id) {
            // Managed dialogs are created once per id; the per-show content is set in
            // onPrepareDialog.
            case 0:
                dialog = DialogFactory.create(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // The view is kept in a field because onPrepareDialog fills it on every show and
                // onSaveInstanceState reads its scroll offset.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                dialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.track_info_dialog_title)
                            .setView(trackInfoView)
                            .setPositiveButton(android.R.string.ok, new DialogOkHandler(this))
                            .setOnCancelListener(new DialogCancelHandler(this))
                        	.create();
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;

                progressDialog.setMessage(getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                // The cancel handler gets this screen so it can react when the lookup is
                // abandoned.
                progressDialog.setOnCancelListener(new LoadCancelHandler(this));
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }

        return dialog;
    }

    /**
     * Creates the options menu and its items.
     *
     * @param menu The menu.
     *
     * @return False if no items in the menu should be displayed; true if the menu should be
     *         displayed.
     */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.radio_list_options_menu, menu);

        // The share intent is built once, here, from the state at menu creation time.
        if (showShare) {
            MenuItem shareItem = menu.findItem(R.id.share);

            if (shareItem != null) {
                ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();

                if (shareActionProvider != null) {
                    shareActionProvider.setShareHistoryFileName("share_history.xml");
                    shareActionProvider.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu, false);

        // The refresh item is kept only when needRefresh is set, and a spinner requested earlier
        // is applied now that it exists.
        if (needRefresh) {
            refreshItem = menu.findItem(R.id.refresh);

            if (startProgress)
                showExpanding();
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        // A running track info lookup is cancelled so it does not report back to a destroyed
        // screen.
        if (loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }

        pendingItem = null;
        audioService = null;

        // Drawables are detached so the destroyed view no longer refers to the background image.
        if (backgroundImage != null) {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // A negative index is ignored; with offset 0 every tapped row plays its own track.
        int trackIndex = position + positionOffset;

        if (trackIndex >= 0) {
            playTrack(trackIndex);
        }

        super.onListItemClick(l, v, position, id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch (item.getItemId()) {
            case R.id.stop:
                if (audioService != null) {
                    startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
                }

                handled = true;
                break;
            case R.id.refresh:
                // The scroll position is saved before the playlist is rebuilt, so restoreList can
                // return to the same rows.
                savePreferences();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(ShuffleMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(ShuffleMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                // Jumps only when the service is active, playing this list and has a valid current
                // index; the break skips the toast. In every other case a toast says there is no
                // current track.
                handled = true;

                if (playlist != null) {
                    if (audioService != null && audioService.isActive() && isPlayingThisList()
                            && playlist.isValidIndex(playlist.getCurrentIndex())) {
                        getListView().setSelection(playlist.getCurrentIndex() - positionOffset);
                        break;
                    }
                }

                Toast toast = Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG);
                toast.show();
                break;
        }

        // Items left unhandled go to the shared action bar handler, then to super.
        if (!handled) {
            handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        // The scroll position is stored on every pause, so restoreList can return to it later.
        savePreferences();
        retaining = false;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        // Each optional row (artist, album, year, shoutcast, description) shows its heading, line
        // and text together when its value is non-empty, and hides all three otherwise.
        if (id == 2) {
            if (showingTrackInfo) {
                if (trackInfoView != null) {
                    TextView titleText =
                            (TextView) trackInfoView.findViewById(R.id.title_text);

                    if (titleText != null) {
                        if (trackTitle != null && trackTitle.length() > 0) {
                            titleText.setText(trackTitle);
                        } else {
                            // An empty or missing title still shows a placeholder, because the
                            // title row is never hidden.
                            titleText.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);

                    if (trackArtist != null && trackArtist.length() > 0) {
                        if (artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }

                        if (artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }

                        if (artistText != null) {
                            artistText.setText(trackArtist);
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

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);

                    if (trackAlbum != null && trackAlbum.length() > 0) {
                        if (albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }

                        if (albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }

                        if (albumText != null) {
                            albumText.setText(trackAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    } else {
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

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);

                    if (trackYear != null && trackYear.length() > 0) {
                        if (yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }

                        if (yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }

                        if (yearText != null) {
                            yearText.setText(trackYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    } else {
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

                    // Handle track shoutcast information
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);

                    if (trackShoutcast != null && trackShoutcast.length() > 0) {
                        if (shoutcastHeading != null) {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastLine != null) {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }

                        if (shoutcastText != null) {
                            shoutcastText.setText(trackShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    } else {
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

                    // Handle track description information
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText =
                            (TextView) trackInfoView.findViewById(R.id.description_text);

                    if (trackDescription != null && trackDescription.length() > 0) {
                        if (descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }

                        if (descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }

                        if (descriptionText != null) {
                            descriptionText.setText(trackDescription);
                            descriptionText.setVisibility(View.VISIBLE);
                            ScrollView scrollView =
                                    (ScrollView) trackInfoView.findViewById(R.id.scrollview);

                            if (scrollView != null) {
                                // The scroll is posted to the scroll view instead of run now, so
                                // it happens after the new description text has been applied.
                                scrollView.post(new ScrollToPositionRunnable(this, scrollView));
                            }
                        }
                    } else {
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
        } else if (id == 3) {
            // The loader depends on the item: live streams use RemoteInfoTask on the URI, assets
            // are opened from the app's assets, other items use FileTask on the URI.
            AudioItem item = pendingItem;

            if (item != null) {
                String filename;

                if (item.getTrackType().isLiveStream()) {
                    pendingItem = item;
                    RemoteInfoCallback callback =
                            new RemoteInfoCallback(this, item);
                    RemoteInfoTask task = new RemoteInfoTask(callback);

                    loadTask = task;
                    task.execute(item.getUri());
                } else {
                    pendingItem = item;
                    TrackInfoCallback2 callback = new TrackInfoCallback2(
                            this, item);

                    if (item.isAsset()) {
                        AssetLoadTask task = new AssetLoadTask(callback);

                        loadTask = task;

                        try {
                            filename = item.getUri();
                            // Asset paths are prefixed with the playlist folder when one is set.
                            // Example: folder "music" and URI "a.mp3" open "music/a.mp3".
                            String folder = playlist != null ? playlist.getFolder() : "";

                            if (folder != null && !"".equals(folder)) {
                                filename = folder + "/" + filename;
                            }

                            AssetFileDescriptor descriptor =
                                    getAssets().openFd(filename);

                            task.execute(descriptor);
                        } catch (IOException ie) {
                            ie.printStackTrace();
                            loadTask = null;
                            pendingItem = null;

                            if (handler != null) {
                                handler.post(new ItemLoadRunnable(this,
                                        item));
                            }
                        }
                    } else {
                        FileTask task = new FileTask(callback);

                        loadTask = task;
                        task.execute(item.getUri());
                    }
                }
            } else {
                // Without a pending item there is nothing to look up, so an error toast runnable
                // is posted instead.
                if (handler != null) {
                    handler.post(new TrackInfoErrorToast(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Only expandable lists ask the manager for its status: EXPANDED means expand again, SAVED
        // means load the saved file if it is at most 24 hours old, and any other status leaves the
        // list as it is.
        if (expandable) {
            ActivityTracker.onRestart();
            PlaylistStatus status = Radio12637_PlaylistManager.readStatus(this);

            if (status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if (status == PlaylistStatus.SAVED) {
                loadPlaylist(86400000L);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Held in a field because the list may not be ready yet; onResume applies it.
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (listState != null) {
            // Cleared after use so a later resume does not jump back to an old position.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Marks that the screen is being kept through a configuration change.
        retaining = true;

        return super.onRetainNonConfigurationInstance();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save the list state
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        // Save the item whose track info is being loaded
        if (pendingItem != null) {
            outState.putParcelable("GettingTrackInfo", pendingItem);
        }

        // Preserve whether the track info was showing
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);

        // The scroll offset is read only while the dialog shows; otherwise the last stored scrollY
        // is saved unchanged.
        if ((showingTrackInfo) && (trackInfoView != null)) {
            View scrollView = trackInfoView.findViewById(R.id.scrollview);

            if (scrollView != null) {
                scrollY = scrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", scrollY);
            }
        }

        // Preserve the track info contents
        outState.putString("TrackInfoTitle", trackTitle);
        outState.putString("TrackInfoAlbum", trackAlbum);
        outState.putString("TrackInfoArtist", trackArtist);
        outState.putString("TrackInfoYear", trackYear);
        outState.putString("TrackInfoShoutcast", trackShoutcast);
        outState.putString("TrackInfoDescription", trackDescription);

        outState.putBoolean("StartProgressWhenActionReady", startProgress);
        outState.putBoolean("NeedRefreshAction", needRefresh);
        outState.putBoolean("PlaylistIsExpandable", expandable);
        outState.putString("StatusText", statusText);
    }

    @Override
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);
        ActionBarHelper.updateTheme(getSupportActionBar(), themeId);
        // The play mode is read again on every start.
        playMode = PodcastPreferences.getDefaultPlayMode(this);

        // Binding is skipped while a connection exists or is still pending, so onStart never binds
        // twice.
        if (!connected && !binding) {
            binding = true;

            Intent intent = new Intent("com.mivorio.dev128364.app130095.audio.action.START", null, this, AudioService.class);

            // The player type extra sent with the bind intent is the same value used with every
            // setPlayerType call here.
            intent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 3);
            bindService(intent, playerConnection, Context.BIND_AUTO_CREATE);
        }

        if (!cacheServiceBound) {
            bindService(new Intent("com.mivorio.dev128364.app130095.AudioCache.action.START", null, this,
                    AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
        }

        // Each receiver is registered only when its field is null; onStop unregisters it and sets
        // the field back to null, so registrations stay paired.
        if (playerReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED");

            filter.addAction("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev128364.app130095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playerReceiver = new AudioServiceReceiver(this);

            if (playerReceiver != null) {
                registerReceiver(playerReceiver, filter);
            }
        }

        if (setRingtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev128364.app130095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver(this);

            if (setRingtoneReceiver != null) {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }

        if (playlistManagerReceiver == null) {
            IntentFilter filter = new IntentFilter(
                    "com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction(
                    "com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction(
                    "com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction(
                    "com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction(
                    "com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);

            if (playlistManagerReceiver != null) {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }

        // Shows the current service state at once, before any broadcast arrives.
        updateNowPlaying();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Save the expanded playlist
        if (expandable && !Radio12637_PlaylistManager.isSaving(this)) {
            // An expandable list is written out when the screen stops, unless a save is running.
            savePlaylist();
        }

        if (refreshTask != null) {
            refreshTask.cancel(true);
            refreshTask = null;
        }

        // Unbinds a completed connection or one still pending.
        if (connected || binding) {
            unbindService(playerConnection);
            connected = false;
            binding = false;
        }

        if (cacheServiceBound) {
            unbindService(cacheConnection);
            cacheServiceBound = false;
        }

        if (playerReceiver != null) {
            unregisterReceiver(playerReceiver);
            playerReceiver = null;
        }

        if (setRingtoneReceiver != null) {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }

        if (playlistManagerReceiver != null) {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }

        // The views are dropped so they are looked up again on the next start, and the spinner
        // state is cleared.
        titleView = null;
        seekBar = null;
        hideExpanding();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onUserLeaveHint() {
    }

    public static class AudioCacheServiceReceiver extends BroadcastReceiver {
        Radio12637 radio;

        @Override
        public void onReceive(Context context, Intent receivedIntent) {
        }
    }

    /**
     * Static receiver holding the activity passed in its constructor; registered in onStart for
     * the state, text, position, track and error broadcasts of the audio service.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver {
        final Radio12637 radio;

        public AudioServiceReceiver(Radio12637 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            String action = receivedIntent.getAction();

            // Every broadcast is ignored while the service plays a different list.
            if (radio.isPlayingThisList()) {
                if ("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED".equals(action)) {
                    String stateText = receivedIntent.
                            getStringExtra("com.mivorio.dev128364.app130095.extra.STATE");
                    int playerType = receivedIntent.
                            getIntExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 0);

                    // The state extra must hold the exact name of a PlaybackState constant, since
                    // valueOf throws for null or unknown names.
                    switch (PlaybackState.valueOf(stateText)) {
                        case Stopped:
                            radio.resetProgress();
                            radio.updatePlayButtons(false);
                            radio.stopProgressTicker();

                            // On stop the title is blanked unless it shows the no_track text,
                            // which stays visible.
                            if (radio.statusText != null &&
                                    !radio.statusText.equals(
                                            radio.getString(R.string.no_track))) {
                                radio.setTrackTitle("");
                            }
                            break;
                        // Preparing shows the pause button and a zero time before any position is
                        // known, and stops the pause blink.
                        case Preparing:
                            if (radio.audioService != null) {
                                radio.setTrackTitle(radio.audioService.getNowPlayingText());
                            }

                            radio.updatePlayButtons(true);
                            radio.stopProgressTicker();

                            if (radio.seekBar != null) {
                                radio.seekBar.setProgress(0);
                            }

                            radio.setTimeText("0:00");
                            break;
                        case Playing: {
                            // updateNowPlaying starts the one-second time updates, and the blink
                            // is stopped so the time stays visible.
                            radio.updateNowPlaying();
                            radio.updatePlayButtons(true);
                            radio.stopProgressTicker();
                            break;
                        }
                        case Paused:
                            radio.updatePlayButtons(false);
                            // Paused keeps the time frozen and makes it blink.
                            radio.startProgressTicker();
                            break;
                        default:
                            break;
                    }

                    // Rows are redrawn for every state change so they show the new playback state.
                    BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();

                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if ("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED".equals(action)) {
                    // The time text is always updated from the position extra, which defaults to
                    // 0; the seek bar only when it has been found.
                    if (radio.seekBar != null) {
                        int seekPos = receivedIntent.
                                getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);

                        radio.seekBar.setProgress(seekPos);
                        radio.setTimeText(TimeFormatter.formatTime(seekPos));
                    } else {
                        int seekPos = receivedIntent.
                                getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
                        radio.setTimeText(TimeFormatter.formatTime(seekPos));
                    }
                } else if ("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                    String description = receivedIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.NOW_PLAYING_TEXT");

                    // Empty text becomes no_track. While the service is stopped, any other text is
                    // blanked unless the title already shows no_track. Example: stopped service,
                    // title "Song", text "Next" gives "".
                    if (description == null || description.length() == 0) {
                        description = radio.getString(R.string.no_track);
                    } else if (radio.audioService != null &&
                            radio.audioService.getPlaybackState() ==
                                    PlaybackState.Stopped) {
                        if (radio.statusText != null && !radio.statusText.equals(radio.getString(R.string.no_track))) {
                            description = "";
                        }
                    }

                    radio.setTrackTitle(description);
                } else if (!"com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED".equals(action)
                        && "com.mivorio.dev128364.app130095.broadcast.ERROR".equals(action)) {
                    String message = receivedIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");

                    if (message != null) {
                        radio.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Static receiver, registered in onStart, that takes the playlists loaded or expanded by the
     * manager and installs them in the activity.
     */
    public static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Radio12637 radio;

        public PlaylistManagerReceiver(Radio12637 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            String action = receivedIntent.getAction();

            if ("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                // Worked out before the playlist is replaced, so the service's list is compared
                // with the previous playlist: playback follows the new list only when the service
                // has no list or held the old one.
                boolean startPlaying = radio.audioService != null &&
                                       (radio.audioService.getPlaylist() == null ||
                                        radio.audioService.getPlaylist().isSameList(radio.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                // Read before the replacement too, so the new list keeps the old list's shuffle
                // mode; repeat is always reset to OFF.
                ShuffleMode shuffleMode = radio.getPlaylistMode();
                Playlist loadedPlaylist = Radio12637_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    radio.playlist = loadedPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setShuffleMode(shuffleMode);
                    // Syncing before restoreList lets the list show the service's current track
                    // and state.
                    radio.syncPlaylist(radio.playlist);
                    radio.restoreList(radio.getListView());
                    // The loaded list is saved again here. The expanded case below doesn't save
                    // it, and onStop saves it later unless a save is running.
                    radio.savePlaylist();

                    if (startPlaying) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.setPlayerType(3);
                    }

                    radio.updateNowPlaying();

                    if (radio.audioService != null && radio.isPlayingThisList() &&
                        radio.audioService.getPlaybackState() == PlaybackState.Paused) {
                        // A paused service playing this list gets the blinking time back.
                        radio.startProgressTicker();
                    }
                }
            } else if ("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                // No usable saved list, so the playlist is rebuilt by expansion.
                radio.expandPlaylist();
            } else if ("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                boolean startPlaying = radio.audioService != null &&
                                       (radio.audioService.getPlaylist() == null ||
                                        radio.audioService.getPlaylist().isSameList(radio.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                ShuffleMode shuffleMode = radio.getPlaylistMode();
                Playlist loadedPlaylist = Radio12637_PlaylistManager.getCurrentPlaylist();

                if (loadedPlaylist != null) {
                    radio.playlist = loadedPlaylist;
                    radio.playlist.setRepeatMode(repeatMode);
                    radio.playlist.setShuffleMode(shuffleMode);
                    radio.syncPlaylist(radio.playlist);
                    radio.restoreList(radio.getListView());

                    if (startPlaying) {
                        radio.audioService.setPlaylist(radio.playlist);
                        radio.audioService.setPlayerType(3);
                    }
                }

                // The spinner stops whether or not a playlist was returned.
                radio.hideExpanding();
            } else if (!"com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)
                    && "com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.ERROR".equals(action)) {
                String stringValue = receivedIntent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS");

                if (stringValue != null) {
                    // The status extra must name a PlaylistStatus constant; only ERROR_EXPANDING
                    // has an effect, stopping the spinner.
                    PlaylistStatus status = PlaylistStatus.valueOf(stringValue);

                    switch (status) {
                        case ERROR_EXPANDING:
                            radio.hideExpanding();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Static receiver registered in onStart for the RINGTONE_SET and ERROR broadcasts of
     * SetRingtoneService, holding the activity passed in its constructor.
     */
    public static class SetRingtoneReceiver extends BroadcastReceiver {
        final Radio12637 radio;

        public SetRingtoneReceiver(Radio12637 radio) {
            this.radio = radio;
        }

        @Override
        public void onReceive(Context context, Intent receivedIntent) {
            String action = receivedIntent.getAction();

            if (!"com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET".equals(action)) {
                "com.mivorio.dev128364.app130095.SetRingtoneService.ERROR".equals(action);
            }
        }
    }
}
