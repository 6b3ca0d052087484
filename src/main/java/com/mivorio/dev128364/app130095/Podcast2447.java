/*
 * Shows one podcast's episodes as a list and plays them through a bound AudioService, while
 * downloads, saved progress and deletion go through a bound AudioCacheService. The Playlist is
 * either built straight from resource arrays or, when expandable, loaded, expanded and saved by
 * Podcast2447_PlaylistManager, which this activity drives with intents and hears back from by
 * broadcast. The playlist crosses over through the manager's static current playlist, so it is set
 * before each such intent and read after each result. onStart binds both services and registers
 * four receivers, and onStop undoes all of it, so service fields may be null at any time.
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
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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

public class Podcast2447 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Dialog ids for onCreateDialog and onPrepareDialog: RETRIEVING_TRACK_INFO_DLG_ID is the
     * progress dialog shown while track details are fetched, and TRACK_INFO_DLG shows the fetched
     * details.
     */
    static final int TRACK_INFO_DLG = 2;

    private static final int ERROR_DIALOG = 0;
    static final int RETRIEVING_TRACK_INFO_DLG_ID = 3;

    /**
     * True when the track types and files resource arrays describe a playlist that must be
     * expanded by Podcast2447_PlaylistManager. It decides whether onStop saves the playlist and
     * onRestart reloads it, and it survives recreation through the saved instance state.
     */
    private boolean playlistExpandable;
    /**
     * When set, the next refreshList call may start track 0 and then clears the flag; onCreate
     * resets it to false.
     */
    boolean needsSelectionRestore;

    /**
     * Set true in onRetainNonConfigurationInstance and back to false in onPause.
     */
    private boolean retainingInstance;
    /**
     * ListView scroll state captured in onSaveInstanceState, read back in onRestoreInstanceState
     * and applied once in onResume, then cleared so it is not applied twice.
     */
    private Parcelable listState;
    boolean showingTrackInfo;
    /**
     * Track whose details the progress dialog is fetching; it is saved as "GettingTrackInfo" so a
     * recreated activity can restart the fetch.
     */
    AudioItem trackInfoItem;
    /**
     * Records that the refresh spinner was asked for before the refresh menu item existed, so
     * onCreateOptionsMenu can show it later.
     */
    private boolean progressActive;
    /**
     * Whether the options menu keeps the refresh item; true only for expandable playlists.
     */
    private boolean needRefreshAction;
    /**
     * Running track info task, kept so onDestroy can cancel it.
     */
    Cancellable currentTask;
    private TextView trackTitleView;
    private MenuItem refreshItem;
    SeekBar seekBar;
    TextView currentTimeView;

    Playlist playlist;
    /**
     * Added to every list row position to get a playlist index; it is never assigned here, so with
     * its default of 0 row 3 maps to index 3.
     */
    private int positionOffset;
    /**
     * Last text passed to showTrackTitle, saved as "StatusText" and shown again after recreation.
     */
    private String statusText;

    private View trackInfoView;

    /**
     * Vertical scroll of the track info dialog's scroll view, captured on save so the restored
     * dialog can return to it.
     */
    int trackInfoScrollY;

    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;

    /**
     * -1 means no theme has been looked up yet; onCreate then fetches it from ActionBarHelper.
     */
    int themeId = -1;
    private static StyleHelper themeStyler = new StyleHelper();

    /**
     * Static, so it applies to every instance; when false the context menu offers no download
     * items.
     */
    static boolean cacheEnabled = true;

    private PlayMode playerType = PlayMode.STREAM;
    private Toast toast = null;
    AudioService audioService;
    /**
     * serviceBound and bindRequested together guard against binding AudioService twice:
     * bindRequested is set as soon as bindService is called, before any connection callback.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    private boolean shareMenuEnabled = false;
    boolean timeHidden = false;
    private final Handler handler = new Handler();
    private int displayRotation = -1;
    private AudioServiceReceiver audioReceiver;
    /**
     * Connection for AudioCacheService; audioCacheBinding marks a bind in flight so onStart does
     * not bind again, and onStop unbinds if either flag is set.
     */
    private ServiceConnection cacheConnection = new PodcastCacheConnection(this);
    boolean audioCacheBound;
    private boolean audioCacheBinding;
    AudioCacheService audioCacheService;
    private AudioCacheServiceReceiver cacheReceiver;
    /**
     * Latest cache refresh task; onStop cancels it and clears the field.
     */
    PodcastCacheRefreshTask cacheLoader;
    private PlaylistManagerReceiver playlistReceiver;
    private SetRingtoneReceiver ringtoneReceiver;
    private RepeatingTask currentTimeBlinker;

    Runnable positionUpdater;
    CacheStore playlistListener;

    /**
     * Both helpers are built once per activity and hold a reference back to it.
     */
    public Podcast2447() {
        super();

        currentTimeBlinker = new RepeatingTask(new PodcastVisibilityToggle(this));
        positionUpdater = new PodcastProgressUpdater(this);
    }

    /**
     * Hands one playlist track to SetRingtoneService as a ringtone, notification or alarm sound
     * after three checks, each of which ends in a long toast instead: external storage must be
     * mounted, the track must exist and not be a live stream, and a plain ringtone needs a phone.
     * ringtoneTypeName throws for any type other than the three RingtoneManager constants, so
     * callers must pass one of them.
     */
    private void setAsRingtone(int trackIndex, int ringtoneType) {
        String sdState = android.os.Environment.getExternalStorageState();

        if(!android.os.Environment.MEDIA_MOUNTED.equals(sdState)) {
            Toast.makeText(this,
                           getString(
                                   R.string.unable_to_set_no_external_storage,
                                   ringtoneTypeName(ringtoneType)),
                           Toast.LENGTH_LONG).show();
        } else if(playlist != null) {
            // An out of range index yields null here, which leads to the could-not-get-item toast
            // below.
            AudioItem item =
                    (playlist.isValidIndex(trackIndex))
                            ? playlist.getItem(trackIndex)
                            : null;

            if(item != null) {
                if(item.getTrackType().isLiveStream()) {
                    Toast.makeText(this,
                                   getString(
                                           R.string.unable_to_set_live_stream,
                                           ringtoneTypeName(ringtoneType)),
                                   Toast.LENGTH_LONG).show();
                } else {
                    TelephonyManager phoneData = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
                    // The device counts as a phone unless a TelephonyManager exists and reports
                    // PHONE_TYPE_NONE, so a null manager is treated as a phone. Only TYPE_RINGTONE
                    // is refused on a non-phone; notification and alarm sounds still go ahead.
                    boolean isPhone = (phoneData != null && phoneData.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE)
                            ? false
                            : true;

                    if(!isPhone && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
                        Toast.makeText(this,
                                       R.string.unable_to_set_ringtone_on_wifi,
                                       Toast.LENGTH_LONG).show();
                    } else {
                        // The item, the playlist folder and the type travel as intent extras, and
                        // the outcome comes back as a broadcast to SetRingtoneReceiver.
                        Intent serviceIntent = new Intent(this, SetRingtoneService.class);

                        serviceIntent.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.AUDIO_ITEM", item);
                        serviceIntent.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                        serviceIntent.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                        startService(serviceIntent);
                    }
                }
            } else {
                Toast.makeText(this,
                               R.string.error_could_not_get_selected_item,
                               Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds the "listening to" share text for one item. With a title it gives title, then the
     * artist, album and formatted date that are non-empty in brackets separated by commas, then a
     * space and the URI. For example a title "Ep 1" with artist "A", no album and no date gives
     * "Ep 1 (A) " followed by the URI. Without a title only the URI is used. A null item yields
     * the format with an empty detail string.
     */
    private String describeItem(AudioItem item) {
        String details = "";

        if(item != null) {
            String title = item.getTitle();

            if(title != null && title.length() > 0) {
                String artist = item.getArtist();
                String album = item.getAlbum();
                String date = item.getDate();
                boolean hasArtist = (artist != null && artist.length() > 0) ? true : false;
                boolean hasAlbum = (album != null && album.length() > 0) ? true : false;
                boolean hasDate = (date != null && date.length() > 0) ? true : false;

                if(hasArtist || hasAlbum || hasDate) {
                    title += " (";

                    if(hasArtist) {
                        title += artist;

                        if(hasAlbum) {
                            title += ", " + album;
                        }

                        if(hasDate) {
                            // The date string is parsed with DateParser and shown abbreviated with
                            // date only; the same formatting is repeated in each branch.
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if(hasAlbum) {
                        title += album;

                        if(hasDate) {
                            title += ", " + DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                        }
                    } else if(hasDate) {
                        title += DateUtils.formatDateTime(this, DateParser.parse(date).getTime(), DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE);
                    }

                    title += ")";
                }

                if(title.length() > 0) {
                    details += title;
                    details += " ";
                }

                details += item.getUri();
            } else {
                // Titleless item: the URI alone, and only if it is non-empty.
                String address = item.getUri();

                if(address != null && address.length() > 0) {
                    details += item.getUri();
                }
            }
        }

        return getString(R.string.listening_to, details);
    }

    /**
     * Asks Podcast2447_PlaylistManager to read the saved playlist file, passing maxAge in
     * milliseconds; the result arrives as a PLAYLIST_LOADED or PLAYLIST_NOT_LOADED broadcast to
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAge) {
        Intent serviceIntent = new Intent("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.action.LOAD", null, this, Podcast2447_PlaylistManager.class);

        serviceIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", "Podcast2447_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
        startService(serviceIntent);
    }

    /**
     * Shows the current playlist in the list, creating the EpisodeAdapter on first use and
     * otherwise swapping in the new playlist and, when bound, the cache store. It then scrolls
     * back to the row and pixel offset stored by savePosition, where missing values give the top
     * of the list.
     */
    void refreshList(ListView lv) {
        if(lv != null) {
            if(getListAdapter() == null) {
                setListAdapter(new EpisodeAdapter(Podcast2447.this, playlist, audioCacheService, R.layout.podcast_list_row_podcast2447));
            } else {
                EpisodeAdapter adapter = (EpisodeAdapter)getListAdapter();

                if(adapter != null) {
                    adapter.setPlaylist(playlist);
                    if(audioCacheService != null) {
                        adapter.setCacheStore(audioCacheService);
                    }
                }
            }

            SharedPreferences prefs = getPreferences(MODE_PRIVATE);

            if(prefs != null) {
                int index = prefs.getInt("listIndex", 0);
                int top = prefs.getInt("listTop", 0);

                getListView().setSelectionFromTop(index, top);
            }

            // A pending selection restore starts track 0 when the service is active, or is paused
            // on a different list; either way the flag is cleared so this happens at most once per
            // request.
            if(needsSelectionRestore && playlist != null && audioService != null) {
                boolean isSame = playlist.isSameList(audioService.getPlaylist());

                if(audioService.isActive() || (audioService.isPaused() && !isSame)) {
                    playTrack(0);
                }

                needsSelectionRestore = false;
            }
        }
    }

    /**
     * Applies a repeat mode to both the service and the local playlist, whichever exists, and
     * stores its name under REPEAT_MODE in the shared preferences file named here. A non-empty
     * message is shown through a single reused toast, so rapid taps replace the text rather than
     * stacking toasts; options menu callers pass null and get no toast.
     */
    private void setRepeatMode(RepeatMode mode, String msg) {
        if(audioService != null) {
            audioService.setRepeatMode(mode);
        }
        if(playlist != null) {
            playlist.setRepeatMode(mode);
        }

        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev128364.app130095.SoundBoardActivity", MODE_PRIVATE);

        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if(editor != null) {
                editor.putString("REPEAT_MODE", mode.name());
                // commit writes synchronously, so the mode is on disk before the toast shows.
                editor.commit();
            }
        }

        if(msg != null && msg.length() > 0) {
            if(toast == null) {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }

            if(toast != null) {
                toast.setText(msg);
                toast.show();
            }
        }
    }

    /**
     * Stores the text for saving and shows it in the track title view, looked up lazily and
     * cached; playTrack and onStop clear the cached view so the next call finds it again.
     */
    void showTrackTitle(String title) {
        statusText = title;

        if(trackTitleView == null) {
            trackTitleView = (TextView)findViewById(R.id.track_title);
        }

        if(trackTitleView != null) {
            trackTitleView.setText(title);
        }
    }

    /**
     * True only when the cache service is bound, the URI is non-empty and a file exists at the
     * path the cache service maps that URI to.
     */
    boolean hasCachedFile(String uri) {
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    /**
     * Starts playback of the track at a playlist position. The local playlist's current index
     * moves first, then the service receives this playlist and a PLAY intent with the index, plus
     * SEEK_TO when the cache service has stored progress of 0 or more for the track so it resumes
     * there. The intent is also used to bind when not yet bound, and bindRequested makes onStop
     * unbind it later.
     */
    final void playTrack(int position) {
        if(playlist != null) {
            playlist.setCurrentIndex(position);
        }

        // The item is read from the adapter at the raw position, without positionOffset; nothing
        // happens when it is null or the service is not bound.
        AudioItem item = (AudioItem)this.getListAdapter().getItem(position);

        if(item != null && audioService != null) {
            audioService.setPlaylist(playlist);
            audioService.setPlayerType(2);
            audioService.setAutoAdvance(true);

            Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

            serviceIntent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", position);

            if(audioCacheService != null) {
                int progress = audioCacheService.getProgress(item.getUri());

                if(progress >= 0) {
                    serviceIntent.putExtra("com.mivorio.dev128364.app130095.extra.SEEK_TO", progress);
                }
            }

            startService(serviceIntent);

            trackTitleView = null;

            if(!serviceBound) {
                bindRequested = true;
                bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
            }
        }
    }

    /**
     * True only when the service is bound and its playlist is the same list as this activity's;
     * callers use it to decide between sending commands to the service and moving the local
     * cursor.
     */
    final boolean isPlayingPlaylist() {
        return (audioService != null)
                ? (playlist != null && playlist.isSameList(audioService.getPlaylist()))
                : false;
    }

    /**
     * Maps a RingtoneManager type to its display string for the toasts in setAsRingtone; any other
     * value throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
        String name = null;

        switch(type) {
            case RingtoneManager.TYPE_RINGTONE:
                name = getString(R.string.ringtone);
                break;

            case RingtoneManager.TYPE_NOTIFICATION:
                name = getString(R.string.notification_sound);
                break;

            case RingtoneManager.TYPE_ALARM:
                name = getString(R.string.alarm_sound);
                break;

            default:
                throw new IllegalArgumentException("Invalid type: " + type);
        }

        return name;
    }

    /**
     * Makes the service play from localPlaylist while keeping its position. When the service's
     * playlist is not identical to the activity's playlist but is the same list, the service's
     * current index is carried over. That index is rechecked against the service's current item
     * and, if it is -1 or names another track, looked up in localPlaylist by item and then by URI.
     * For example, remote index 2 while the service plays the track at local index 4 yields index
     * 4. A different list returns early and leaves the service alone.
     */
    void syncPlaylistWithService(Playlist localPlaylist) {
        if(audioService != null && localPlaylist != null) {
            Playlist remotePlaylist = audioService.getPlaylist();

            if(remotePlaylist != null) {

                // The identity check uses the playlist field, not the parameter; callers pass that
                // same field.
                if(!remotePlaylist.isIdentical(playlist)) {
                    if(remotePlaylist.isSameList(localPlaylist)) {
                        int index = remotePlaylist.getCurrentIndex();

                        if(index == -1 || !AudioItem.isSameTrack(remotePlaylist.getItem(index), audioService.getCurrentItem())) {
                            AudioItem currentItem = audioService.getCurrentItem();

                            index = -1;
                            if(currentItem != null) {
                                index = localPlaylist.indexOf(currentItem);
                                if(index == -1) {
                                    index = localPlaylist.indexOfUri(currentItem.getUri());
                                }
                            }
                        }

                        // An index still -1 after both lookups leaves the local current index
                        // unchanged.
                        if(localPlaylist.isValidIndex(index)) {
                            localPlaylist.setCurrentIndex(index);
                        }
                    } else {
                        return;
                    }
                }
                // Playback state is copied from the service so list rows show whether the current
                // track is playing, paused or stopped.
                localPlaylist.setPlaybackState(audioService.getPlaybackState());
            }

            // With no service playlist at all, the local playlist is handed over unchanged.
            audioService.setPlaylist(localPlaylist);
            audioService.setPlayerType(2);
        }
    }

    /**
     * Starts a fresh cache refresh task each time the cache file finishes loading, replacing the
     * previous reference; onStop cancels whichever one is current.
     */
    void startCacheRefresh() {
        cacheLoader = new PodcastCacheRefreshTask(this);

        if(cacheLoader != null) {
            cacheLoader.execute();
        }
    }

    /**
     * Lazily finds and caches the current time view, then sets its text; missing views are
     * ignored.
     */
    void setCurrentTimeText(String s) {
        if(currentTimeView == null) {
            currentTimeView = (TextView)findViewById(R.id.time_current);
        }

        if(currentTimeView != null) {
            currentTimeView.setText(s);
        }
    }

    /**
     * Saves the playlist to the JSON file through Podcast2447_PlaylistManager. The playlist must
     * be published with setCurrentPlaylist before the intent starts, because the intent carries
     * only the file name.
     */
    final void savePlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.action.SAVE", null, this, Podcast2447_PlaylistManager.class);

        serviceIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", "Podcast2447_playlist.json");
        Podcast2447_PlaylistManager.setCurrentPlaylist(playlist);
        startService(serviceIntent);
    }

    /**
     * Builds the plain text share intent. While the service is active the text is its now-playing
     * text, unless empty or the no-track string, followed by the current item's URI. Otherwise it
     * describes the playlist's current item. When both give nothing it falls back to the activity
     * title.
     */
    private Intent buildShareIntent() {
        String text = "";

        if(audioService != null && audioService.isActive()) {
            String nowPlaying = audioService.getNowPlayingText();

            if(nowPlaying != null && nowPlaying.length() > 0 && !nowPlaying.equals(getString(R.string.no_track))) {
                text = getString(R.string.listening_to, nowPlaying);
            }

            AudioItem item = audioService.getCurrentItem();

            if(item != null) {
                if(text.length() > 0) {
                    text += " ";
                }
                text += item.getUri();
            }
        } else if(playlist != null && playlist.getCurrentIndex() != -1) {
            text = describeItem(playlist.getCurrentItem());
        }

        if(text.length() == 0) {
            text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
        }

        Intent share = new Intent(Intent.ACTION_SEND);

        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, text);
        return share;
    }

    /**
     * Shows the refresh spinner in the action bar if the refresh item exists. Before the menu is
     * built it only sets progressActive, and onCreateOptionsMenu then calls this again once
     * refreshItem is set.
     */
    private void showRefreshing() {
        if(refreshItem != null) {
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
            progressActive = false;
        } else {
            progressActive = true;
        }
    }

    /**
     * Removes the spinner and clears any deferred request, so a later menu rebuild does not show
     * it again.
     */
    final void hideRefreshing() {
        if(refreshItem != null) {
            refreshItem.setActionView(null);
        }

        progressActive = false;
    }

    /**
     * Publishes a fresh playlist with no tracks, with manual expand mode and repeat off, as the
     * manager's current playlist. It then asks the manager to fill it from the four resource
     * arrays and save the result to the JSON file. The spinner stays until PLAYLIST_EXPANDED or an
     * ERROR_EXPANDING status reaches PlaylistManagerReceiver.
     */
    final void expandPlaylist() {
        Intent serviceIntent = new Intent("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast2447_PlaylistManager.class);
        Playlist playList = new PlaylistBuilder(this)
                .setName("Podcast2447/podcast_playlist_130095_128364_2447")
                .setExpandMode(ExpandMode.MANUAL)
                .setShuffleMode(getShuffleMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwner("com.mivorio.dev128364.app130095.Podcast2447_Episode")
                .build();

        // If the builder gives nothing, the list is redrawn with the existing playlist and no
        // expand request is sent.
        if(playList != null) {
            Podcast2447_PlaylistManager.setCurrentPlaylist(playList);
        } else {
            Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
            refreshList(getListView());
            return;
        }

        serviceIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast2447_track_files);
        serviceIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast2447_track_titles);
        serviceIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast2447_track_descriptions);
        serviceIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast2447_track_types);
        serviceIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", "Podcast2447_playlist.json");
        serviceIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
        startService(serviceIntent);

        showRefreshing();
    }

    /**
     * Shuffle mode used when building or reloading playlists and when toggling shuffle; mode
     * starts as SEQUENTIAL, so the fallback chain below is skipped.
     */
    final ShuffleMode getShuffleMode() {
        ShuffleMode mode = ShuffleMode.SEQUENTIAL;

        if(mode == null) {
            if(playlist != null) {
                mode = playlist.getShuffleMode();
            } else if(audioService != null) {
                mode = audioService.getShuffleMode();
            } else {
                mode = ShuffleMode.SEQUENTIAL;
            }
        }

        return mode;
    }

    /**
     * Stores the first visible row and its top pixel offset, which refreshList reads back, plus
     * the playback state name and current track when a playlist exists. An empty list gives a top
     * of 0.
     */
    private void savePosition() {
        int index = getListView().getFirstVisiblePosition();
        View v = getListView().getChildAt(0);
        int top = (v == null) ? 0 : v.getTop();

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);

        if(prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();

            if(editor != null) {
                editor.putInt("listIndex", index);
                editor.putInt("listTop", top);
                if(playlist != null) {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Connection for AudioService, shared by startAudioService, playTrack and onStop.
     */
    private ServiceConnection audioConnection = new PodcastPlaybackConnection(this);

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Transport buttons. Play sends this playlist's current index, or 0 without a playlist.
        // Pause and stop are forwarded only while the service is bound; otherwise the tap is
        // ignored.
        if(view != null) {
            switch(view.getId()) {
                case R.id.play:
                    if(audioService != null) {
                        audioService.setPlaylist(playlist);
                        audioService.setPlayerType(2);

                        Intent serviceIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

                        serviceIntent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentIndex() : 0);
                        serviceIntent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
                        startService(serviceIntent);
                    }
                    break;
                case R.id.pause:
                    if(audioService != null) {
                        Intent serviceIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

                        startService(serviceIntent);
                    }
                    break;
                case R.id.stop:
                    if(audioService != null) {
                        Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                        startService(serviceIntent);
                    }
                    break;
                case R.id.prev: {
                    // Prev and next go to the service only when it is playing this list; otherwise
                    // they move the local cursor and redraw the rows, and without a playlist they
                    // show an error toast.
                    if(isPlayingPlaylist()) {
                        Intent serviceIntent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());

                        startService(serviceIntent);
                    } else if(playlist != null) {
                        playlist.previous();

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    break;
                }

                case R.id.next: {
                    if(isPlayingPlaylist()) {
                        Intent serviceIntent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());

                        startService(serviceIntent);
                    } else if(playlist != null) {
                        playlist.next(AdvanceMode.MANUAL);

                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                    }

                    break;
                }

                case R.id.indicator_shuffle_box: {
                    String msg = "";
                    ShuffleMode shuffleMode;

                    if(getShuffleMode() == ShuffleMode.SEQUENTIAL) {
                        shuffleMode = ShuffleMode.SHUFFLE;
                        msg = getString(R.string.audio_shuffle_is_on);
                    } else {
                        shuffleMode = ShuffleMode.SEQUENTIAL;
                        msg = getString(R.string.audio_shuffle_is_off);
                    }
                    break;
                }

                case R.id.indicator_repeat_box:
                    // Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, based on the service's
                    // mode, or on OFF when the service is unbound, so the first tap without a
                    // service always selects ONE_TRACK.
                    switch(audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF) {
                        case OFF:
                            setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song));
                            break;

                        case ONE_TRACK:
                            setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs));
                            break;

                        case ALL_TRACKS:
                            setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off));
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Runs the context menu action chosen by group id. The item id is the row position from
     * onCreateContextMenu, and positionOffset turns it into a playlist index. An item id of -1 and
     * any unknown group go to the superclass. Every known group reports handled even when its
     * action is skipped for lack of a service, playlist or enabled flag.
     */
    public boolean onContextItemSelected(android.view.MenuItem item) {
        boolean handled = false;

        if(item.getItemId() != -1) {
            int index = item.getItemId() + positionOffset;

            switch(item.getGroupId()) {
                case 14: {
                    playTrack(index);
                    handled = true;
                    break;
                }

                case 15: {
                    playTrack(index);
                    handled = true;
                    break;
                }

                // Pause and stop are sent only when the chosen track is the current one in the
                // list the service is playing; on any other row they do nothing.
                case 16: {
                    if(audioService != null) {
                        boolean samePlaylist = (playlist != null && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(index));

                        if(samePlaylist) {
                            audioService.setPlayerType(2);
                            audioService.setAutoAdvance(true);
                            Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }

                    handled = true;
                    break;
                }

                case 17: {
                    if(audioService != null) {
                        boolean samePlaylist = (playlist != null && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(index));

                        if(samePlaylist) {
                            audioService.setPlayerType(2);
                            audioService.setAutoAdvance(true);
                            Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                            startService(intent);
                        }
                    }

                    handled = true;
                    break;
                }

                // Rewind: on the playing track it seeks the service to 0, and for any track it
                // resets the cache service's stored progress to 0 so the next play starts from the
                // beginning. Rows are redrawn only if something changed.
                case 18: {
                    boolean updated = false;

                    if(audioService != null && playlist != null) {
                        boolean samePlaylist = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(index);

                        if(samePlaylist) {
                            audioService.setPlayerType(2);
                            audioService.setAutoAdvance(true);
                            audioService.seekTo(0);
                            updated = true;
                            if(audioCacheService != null) {
                                audioCacheService.setProgress(playlist.getItemUri(index), 0);
                                updated = true;
                            }
                        } else if(audioCacheService != null) {
                            audioCacheService.setProgress(playlist.getItemUri(index), 0);
                            updated = true;
                        }
                    }

                    if(updated) {
                        BaseAdapter adapter = (BaseAdapter)getListAdapter();

                        if(adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }

                    handled = true;
                    break;
                }

                // Groups 1 to 3 pick the sound type for setAsRingtone, each gated by its own
                // enabled flag.
                case 1: {
                    if(ringtoneEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_RINGTONE);
                    }
                    handled = true;
                    break;
                }

                case 2: {
                    if(notificationEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    handled = true;
                    break;
                }

                case 3: {
                    if(alarmEnabled) {
                        setAsRingtone(index, RingtoneManager.TYPE_ALARM);
                    }
                    handled = true;
                    break;
                }

                // Shares one track's description; the fallback to the activity title runs only if
                // describeItem returns an empty string.
                case 4: {
                    if(shareEnabled) {
                        Intent shareIntent = null;

                        if(playlist != null) {
                            AudioItem track = playlist.getItem(index);

                            if(track != null) {
                                String text = describeItem(track);

                                if(text.length() == 0) {
                                    text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
                                }
                                shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("text/plain");
                                shareIntent.putExtra(Intent.EXTRA_TEXT, text);
                            } else {
                                Toast.makeText(this,
                                               R.string.error_could_not_get_selected_item,
                                               Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(this,
                                           R.string.error_no_playlist,
                                           Toast.LENGTH_LONG).show();
                        }

                        if(shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    handled = true;
                    break;
                }

                // Stores the track and shows the progress dialog; onPrepareDialog then starts the
                // fetch for trackInfoItem.
                case 6: {
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(index);

                        if(track != null) {
                            track.getTrackType().isLiveStream();

                            trackInfoItem = track;
                            showDialog(RETRIEVING_TRACK_INFO_DLG_ID);
                        }
                    }
                    handled = true;
                    break;
                }

                // Download and play (11) or download only (12) for remote non-live tracks, through
                // the bound cache service or, when unbound, by starting AudioCacheService with a
                // DOWNLOAD intent whose AUTOPLAY extra carries the same choice.
                case 11: {
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(index);

                        if(track != null && track.isRemote()) {
                            if(!track.getTrackType().isLiveStream()) {
                                if(audioCacheService != null) {
                                    audioCacheService.queueDownload(track.getUri(), false, true);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", track.getUri());
                                    intent.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", true);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                }

                case 12: {
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(index);

                        if(track != null && track.isRemote()) {
                            if(!track.getTrackType().isLiveStream()) {
                                if(audioCacheService != null) {
                                    audioCacheService.queueDownload(track.getUri(), false, false);
                                } else {
                                    Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", track.getUri());
                                    intent.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false);
                                    startService(intent);
                                }
                            }
                        }
                    }
                    handled = true;
                    break;
                }

                // Cancelling a download needs the bound cache service; there is no intent fallback
                // here.
                case 13: {
                    if(playlist != null && audioCacheService != null) {
                        AudioItem track = playlist.getItem(index);

                        if(track != null) {
                            audioCacheService.cancelDownload(track.getUri());
                        }
                    }
                    handled = true;
                    break;
                }

                // Deletes the cached copy through the bound service or a DELETE intent; the
                // DELETED broadcast later triggers a toast if the URI belongs to this playlist.
                case 19: {
                    if(playlist != null) {
                        AudioItem track = playlist.getItem(index);

                        if(track != null) {
                            if(audioCacheService != null) {
                                audioCacheService.deleteAudio(track.getUri());
                            } else {
                                Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", track.getUri());
                                startService(intent);
                            }
                        }
                    }
                    handled = true;
                    break;
                }

                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            handled = super.onContextItemSelected(item);
        }

        return handled;
    }

    /**
     * Sets up the list screen, restores saved dialog and refresh state, and then obtains the
     * playlist. When the manager is idle, an expandable playlist is requested with loadPlaylist
     * and a fixed one is built directly from the resource arrays and shown. When the manager is
     * busy, the broadcast it sends later delivers the playlist. Any active expansion shows the
     * spinner.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        if(this.themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

        ActionBar ab = getSupportActionBar();

        if(ab != null) {
            // The theme id is resolved before the action bar is themed so applyTheme receives a
            // real id rather than -1.
            ActionBarHelper.setupActionBar(ab, false, themeStyler.getStyle(this, "list"));
            ActionBarHelper.applyTheme(this, ab, themeId);
        }

        ListView lv = getListView();

        // Needed so long presses on rows call onCreateContextMenu.
        registerForContextMenu(lv);

        View v = findViewById(R.id.background_frosting);

        if(v != null) {
            v.setBackgroundColor(0x7f333333);
        }

        // true when a track info dialog was showing or still being prepared
        boolean trackInfoPending = false;

        // Track info fields come back so a dialog that was open or still loading can be shown
        // again after recreation.
        if(savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
            trackInfoPending = (trackInfoItem != null) ? true : showingTrackInfo;
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null) {
                showTrackTitle(statusText);
            }
            progressActive = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        needsSelectionRestore = false;
        if(!Podcast2447_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2447_track_types, R.array.Podcast2447_track_files);
            if(playlistExpandable) {
                needRefreshAction = true;
                // The max age is one day, or 0 when a track info dialog was showing or pending.
                loadPlaylist(((showingTrackInfo || trackInfoPending) ? 0 : DateUtils.DAY_IN_MILLIS));
            } else {
                playlist = new PlaylistBuilder(this)
                        .setName("Podcast2447/podcast_playlist_130095_128364_2447")
                        .addTracks(this, R.array.Podcast2447_track_files, R.array.Podcast2447_track_titles, R.array.Podcast2447_track_descriptions, R.array.Podcast2447_track_types)
                        .setExpandMode(ExpandMode.MANUAL)
                        .setShuffleMode(getShuffleMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwner("com.mivorio.dev128364.app130095.Podcast2447_Episode")
                        .build();
                refreshList(lv);
            }
        } else {
            // On a fresh start while the manager is busy, expandability is computed here because
            // no saved state exists; after recreation the saved flags already hold it.
            if(savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2447_track_types, R.array.Podcast2447_track_files);
                needRefreshAction = playlistExpandable;
            }
            if(Podcast2447_PlaylistManager.isExpanding(this)) {
                showRefreshing();
            }
        }

        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.setupAds(this, (LinearLayout)findViewById(R.id.contentLayout), AdPosition.NONE, false);
        AnalyticsHelper.trackActivity(this);

        WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if(display != null) {
            displayRotation = display.getRotation();
        }
    }

    /**
     * Builds the per-track context menu. Each item's id is the unoffset row position and its group
     * id is the action handled in onContextItemSelected. Every item except share requires a valid
     * index and a bound cache service. A remote, non-local, uncached track gets download, cancel,
     * stream, pause, stop and rewind choices based on its cache state. Any other track gets play,
     * pause, stop, rewind and delete based on the playlist's playback state.
     */
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int actualPosition = info.position + positionOffset;

        if(playlist != null && playlist.isValidIndex(actualPosition)) {
            AudioItem selectedTrack = playlist.getItem(actualPosition);

            if(selectedTrack != null) {
                menu.setHeaderTitle(selectedTrack.getTitle());
            } else {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }

            if(audioCacheService != null) {
                if(selectedTrack != null && selectedTrack.isRemote() && !selectedTrack.isLocalFile() && !audioCacheService.isCached(selectedTrack.getUri())) {
                    if(cacheEnabled) {
                        String uri = selectedTrack.getUri();
                        boolean needToDownload = false;

                        if(audioCacheService != null) {
                            CacheState state = audioCacheService.getStatus(uri);

                            // Download is offered unless the track is already queued, downloading,
                            // downloaded or playing; download and play is further withheld while
                            // it is streaming.
                            needToDownload = state != CacheState.QUEUED
                                    && state != CacheState.DOWNLOADING
                                    && state != CacheState.DOWNLOADED
                                    && state != CacheState.PLAYING;
                        }

                        if(needToDownload) {
                            if(audioCacheService.getStatus(selectedTrack.getUri()) != CacheState.STREAMING) {
                                menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
                            }
                            menu.add(12, info.position, 0, R.string.audio_context_menu_download);
                        }
                    }

                    String uri = selectedTrack.getUri();
                    boolean canCancel = (audioCacheService != null && audioCacheService.getStatus(uri) == CacheState.DOWNLOADING);

                    if(canCancel) {
                        menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
                    }

                    boolean canPlay = false;

                    if(audioCacheService != null) {
                        CacheState status = audioCacheService.getStatus(uri);

                        // Stream is offered only when the track is not streaming, downloading,
                        // downloaded or playing.
                        canPlay = status != CacheState.STREAMING
                                && status != CacheState.DOWNLOADING
                                && status != CacheState.DOWNLOADED
                                && status != CacheState.PLAYING;
                    }

                    if(canPlay) {
                        menu.add(14, info.position, 0, R.string.audio_context_menu_stream);
                    }

                    // playlist is non-null here by the outer check; a null service makes
                    // samePlaylist false.
                    boolean samePlaylist = (audioService != null && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(actualPosition));

                    if(samePlaylist && audioService.isPlaying()) {
                        menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                    }

                    if(samePlaylist && (audioService.isPlaying() || audioService.isPaused())) {
                        menu.add(17, info.position, 0, R.string.audio_context_menu_stop);

                        if(audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else if(audioCacheService.getProgress(selectedTrack.getUri()) > 0) {
                        menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                    }
                } else {
                    boolean samePlaylist = (audioService != null && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(actualPosition));
                    PlaybackState pState = playlist.getPlaybackState();

                    // Play is hidden only when this track is current in the service's list and the
                    // playlist state is Playing.
                    if(!samePlaylist || pState != PlaybackState.Playing) {
                        menu.add(15, info.position, 0, R.string.audio_context_menu_play);
                    }

                    if(samePlaylist) {
                        if(pState == PlaybackState.Playing || pState == PlaybackState.Preparing) {
                            menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
                        }

                        if(pState != PlaybackState.Stopped) {
                            menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
                        }

                        if(audioService != null && audioService.getCurrentPosition() > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    } else {
                        if(audioCacheService.getProgress(selectedTrack.getUri()) > 0) {
                            menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
                        }
                    }

                    // Delete is offered only for tracks the cache service reports as cached.
                    if(selectedTrack != null && audioCacheService.isCached(selectedTrack.getUri())) {
                        menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
                    }
                }
            }

            if(shareEnabled) {
                menu.add(4, info.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * Creates the three dialogs once each; later displays reuse them and are filled in
     * onPrepareDialog. The track info view is kept in trackInfoView so onPrepareDialog and
     * onSaveInstanceState can reach its child views. Cancelling the progress dialog goes to
     * PodcastTaskCancelListener.
     */
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch(id) {
            case ERROR_DIALOG: {
                dialog = DialogFactory.create(this);
                break;
            }

            case TRACK_INFO_DLG: {
                trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
                dialog = new AlertDialog.Builder(this)
                        .setTitle(R.string.track_info_dialog_title)
                        .setView(trackInfoView)
                        .setPositiveButton(android.R.string.ok, new PodcastDialogClickListener(this))
                        .setOnCancelListener(new PodcastDialogCancelListener(this))
                        .create();

                break;
            }

            case RETRIEVING_TRACK_INFO_DLG_ID: {
                dialog = new ProgressDialog(this);
                ((ProgressDialog)dialog).setMessage(getString(R.string.getting_track_info));
                ((ProgressDialog)dialog).setIndeterminate(true);
                ((ProgressDialog)dialog).setOnCancelListener(new PodcastTaskCancelListener(this));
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
     * Inflates the options menu. The share item stays only when shareMenuEnabled is set, in which
     * case it gets a share provider with a prebuilt intent. The refresh item is kept and
     * remembered only when needRefreshAction is set, and a spinner requested before the menu
     * existed is shown now.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();

        inflater.inflate(R.menu.podcast_list_options_menu, menu);

        if(shareMenuEnabled) {
            com.actionbarsherlock.view.MenuItem shareItem = menu.findItem(R.id.share);

            if(shareItem != null) {
                ShareActionProvider shareAction = (ShareActionProvider)shareItem.getActionProvider();

                if(shareAction != null) {
                    shareAction.setShareHistoryFileName("share_history.xml");
                    shareAction.setShareIntent(buildShareIntent());
                }
            }
        } else {
            menu.removeItem(R.id.share);
        }

        ActionBarHelper.inflateCommonMenu(inflater, menu, true);

        if(needRefreshAction) {
            refreshItem = menu.findItem(R.id.refresh);

            if(progressActive) {
                showRefreshing();
            }
        } else {
            refreshItem = null;
            menu.removeItem(R.id.refresh);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels a running track info task and drops references to the service, the pending track and
     * the frosting image.
     */
    protected void onDestroy() {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        if(currentTask != null) {
            currentTask.cancel(true);
            currentTask = null;
        }

        trackInfoItem = null;
        this.audioService = null;

        if(frostingView != null) {
            frostingView.setImageDrawable(null);
            frostingView.setBackgroundDrawable(null);
            frostingView = null;
        }
    }

    private ImageView frostingView;

    /**
     * Opens the episode screen for the tapped row, after publishing the playlist through the
     * manager so that screen can read it. CLEAR_TOP reuses an existing episode activity in the
     * task.
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {
        int actualPosition = position + positionOffset;

        if(actualPosition >= 0) {
            Intent intent = new Intent(Podcast2447.this, Podcast2447_Episode.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("TRACK_INDEX", actualPosition);
            Podcast2447_PlaylistManager.setCurrentPlaylist(playlist);
            ActivityTracker.start(this, new StartActivityRunnable(this, intent));
        }

        super.onListItemClick(l, v, position, id);
    }

    /**
     * Handles the stop, repeat, go-to-current, refresh, preferences and share items. Unhandled
     * items fall through to ActionBarHelper and then to the superclass. Repeat items count as
     * handled only when a playlist exists.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        switch(item.getItemId()) {
            case R.id.stop:
                if(audioService != null) {
                    Intent serviceIntent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

                    startService(serviceIntent);
                }

                handled = true;
                break;

            case R.id.shuffle_mode_on: {
                ShuffleMode mode = ShuffleMode.SHUFFLE;
                handled = false;
                break;
            }

            case R.id.shuffle_mode_off: {
                ShuffleMode mode = ShuffleMode.SEQUENTIAL;
                handled = false;
                break;
            }

            case R.id.repeat_mode_off:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_single:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;

            case R.id.repeat_mode_all:
                if(playlist != null) {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;

            case R.id.goto_current_track: {
                if(playlist != null && audioService != null) {
                    boolean samePlaylist = playlist.isSameList(audioService.getPlaylist());
                    int position = playlist.getCurrentIndex();

                    // Opening the current track requires the service to be playing this list with
                    // a current index set; otherwise a no-current-track toast shows.
                    if(samePlaylist && position != -1) {
                        Intent intent = new Intent(Podcast2447.this, Podcast2447_Episode.class);

                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("TRACK_INDEX", position);
                        Podcast2447_PlaylistManager.setCurrentPlaylist(playlist);
                        startActivity(intent);
                    } else {
                        Toast.makeText(Podcast2447.this,
                                       R.string.no_current_track,
                                       Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(Podcast2447.this,
                                   R.string.no_current_track,
                                   Toast.LENGTH_LONG).show();
                }
                handled = true;
                break;
            }

            case R.id.refresh:
                // The position is saved first so that refreshList, run when the expanded playlist
                // arrives, scrolls back to the same row.
                savePosition();
                expandPlaylist();
                handled = true;
                break;

            case R.id.preferences: {
                Intent intent = new Intent(this, PodcastPreferences.class);

                this.startActivity(intent);
                handled = true;
                break;
            }

            case R.id.share:
                startActivity(buildShareIntent());
                handled = true;
                break;
        }

        return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

    /**
     * Saves the scroll position and playback state on every pause so refreshList can restore them
     * later.
     */
    protected void onPause() {
        ActivityTracker.onPause(this);
        super.onPause();
        savePosition();
        retainingInstance = false;
    }

    /**
     * For TRACK_INFO_DLG, fills the dialog from the trackInfo fields, but only while
     * showingTrackInfo is set. Each of artist, album, year, stream and description shows its
     * heading, line and text when the value is non-empty and hides all three with GONE otherwise.
     * For RETRIEVING_TRACK_INFO_DLG_ID, it starts the fetch task that matches the track kind.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch(id) {
            case TRACK_INFO_DLG:
                if(showingTrackInfo && trackInfoView != null) {
                    TextView tv = (TextView)trackInfoView.findViewById(R.id.title_text);

                    if(tv != null) {
                        if(trackInfoTitle != null && trackInfoTitle.length() > 0) {
                            tv.setText(trackInfoTitle);
                        } else {
                            // A missing or empty title shows the no-title string, so the title row
                            // always has text.
                            tv.setText(getString(R.string.track_has_no_title));
                        }
                    }

                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);

                    tv = (TextView)trackInfoView.findViewById(R.id.artist_text);
                    if(trackInfoArtist != null && trackInfoArtist.length() > 0) {
                        if(artistHeading != null) {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if(artistLine != null) {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if(tv != null) {
                            tv.setText(trackInfoArtist);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(artistHeading != null) {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if(artistLine != null) {
                            artistLine.setVisibility(View.GONE);
                        }
                        if(tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);

                    tv = (TextView)trackInfoView.findViewById(R.id.album_text);
                    if(trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
                        if(albumHeading != null) {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if(albumLine != null) {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if(tv != null) {
                            tv.setText(trackInfoAlbum);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(albumHeading != null) {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if(albumLine != null) {
                            albumLine.setVisibility(View.GONE);
                        }
                        if(tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);

                    tv = (TextView)trackInfoView.findViewById(R.id.year_text);
                    if(trackInfoYear != null && trackInfoYear.length() > 0) {
                        if(yearHeading != null) {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if(yearLine != null) {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if(tv != null) {
                            tv.setText(trackInfoYear);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(yearHeading != null) {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if(yearLine != null) {
                            yearLine.setVisibility(View.GONE);
                        }
                        if(tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View liveStreamHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View liveStreamLine = trackInfoView.findViewById(R.id.shoutcast_line);

                    tv = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
                    if(trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
                        if(liveStreamHeading != null) {
                            liveStreamHeading.setVisibility(View.VISIBLE);
                        }
                        if(liveStreamLine != null) {
                            liveStreamLine.setVisibility(View.VISIBLE);
                        }
                        if(tv != null) {
                            tv.setText(trackInfoShoutcast);
                            tv.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(liveStreamHeading != null) {
                            liveStreamHeading.setVisibility(View.GONE);
                        }
                        if(liveStreamLine != null) {
                            liveStreamLine.setVisibility(View.GONE);
                        }
                        if(tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }

                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);

                    tv = (TextView)trackInfoView.findViewById(R.id.description_text);
                    if(trackInfoDescription != null && trackInfoDescription.length() > 0) {
                        if(descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if(descriptionLine != null) {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if(tv != null) {
                            tv.setText(trackInfoDescription);
                            tv.setVisibility(View.VISIBLE);

                            ScrollView scroller = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

                            if(scroller != null) {
                                // The scroll runnable is queued with post, so it runs later on the
                                // UI thread instead of during dialog preparation.
                                scroller.post(new PodcastScrollRunnable(this, scroller));
                            }
                        }
                    } else {
                        if(descriptionHeading != null) {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if(descriptionLine != null) {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if(tv != null) {
                            tv.setVisibility(View.GONE);
                        }
                    }
                }
                break;
            case RETRIEVING_TRACK_INFO_DLG_ID:
                // Live streams go through RemoteInfoTask with the URI, asset tracks through
                // AssetLoadTask with an opened asset descriptor, and anything else through
                // FileTask with the URI. The task is stored in currentTask so onDestroy can cancel
                // it.
                AudioItem item = trackInfoItem;

                if(item != null) {
                    if(item.getTrackType().isLiveStream()) {
                        trackInfoItem = item;
                        PodcastStreamStatsCallback callback = new PodcastStreamStatsCallback(this, item);
                        RemoteInfoTask task = new RemoteInfoTask(callback);

                        currentTask = task;
                        task.execute(item.getUri());
                    } else {
                        trackInfoItem = item;
                        PodcastTrackInfoCallback callback = new PodcastTrackInfoCallback(this, item);

                        if(item.isAsset()) {
                            AssetLoadTask loader = new AssetLoadTask(callback);

                            currentTask = loader;
                            try {
                                String uri = item.getUri();
                                String folder = playlist != null ? playlist.getFolder() : "";
                                // Asset path is folder/uri when the playlist has a non-empty
                                // folder, else the bare URI; with folder "a" and uri "b.mp3" it
                                // opens "a/b.mp3".
                                AssetFileDescriptor trackFile = getAssets().openFd(((folder != null && !"".equals(folder))
                                        ? folder + "/" + uri
                                        : uri));

                                loader.execute(trackFile);
                            } catch(IOException e) {
                                e.printStackTrace();
                                currentTask = null;
                                trackInfoItem = null;
                                if(handler != null) {
                                    handler.post(new PodcastTrackLoadedRunnable(this, item));
                                }
                            }
                        } else {
                            FileTask task = new FileTask(callback);

                            currentTask = task;
                            task.execute(item.getUri());
                        }
                    }
                } else {
                    // With no pending track the error runnable is posted instead of being run
                    // inline.
                    if(handler != null) {
                        handler.post(new PodcastTrackErrorRunnable(this));
                    }
                }
                break;
        }
    }

    /**
     * Shows go-to-current-track only while the service is playing this list and the playlist has a
     * current index.
     */
    public boolean onPrepareOptionsMenu(Menu mi) {
        MenuItem item = mi.findItem(R.id.goto_current_track);

        if(item != null) {
            if(playlist != null && audioService != null) {
                boolean samePlaylist = playlist.isSameList(audioService.getPlaylist());
                int position = playlist.getCurrentIndex();

                item.setVisible((samePlaylist && position != -1) ? true : false);
            } else {
                item.setVisible(false);
            }
        }

        return super.onPrepareOptionsMenu(mi);
    }

    /**
     * On return to the activity, an expandable playlist is refreshed according to the manager's
     * last status: expanded again after EXPANDED, reloaded with a one-day age limit after SAVED,
     * and left alone for any other status.
     */
    protected void onRestart() {
        super.onRestart();

        if(playlistExpandable) {
            ActivityTracker.onRestart();

            PlaylistStatus status = Podcast2447_PlaylistManager.getStatus(this);

            if(status == PlaylistStatus.EXPANDED) {
                expandPlaylist();
            } else if(status == PlaylistStatus.SAVED) {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);
            }
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        listState = savedInstanceState.getParcelable("listState");
    }

    protected void onResume() {
        super.onResume();

        if(listState != null) {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        retainingInstance = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list scroll state, the pending track info item, whether the info dialog is open
     * along with its scroll offset, every track info field, the refresh flags and the status text.
     * onCreate and onRestoreInstanceState read these under the same keys.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        AudioItem item = trackInfoItem;

        if(item != null) {
            outState.putParcelable("GettingTrackInfo", item);
        }

        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if(showingTrackInfo && trackInfoView != null) {
            View v = trackInfoView.findViewById(R.id.scrollview);

            if(v != null) {
                trackInfoScrollY = v.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
            }
        }

        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);

        outState.putBoolean("StartProgressWhenActionReady", progressActive);
        outState.putBoolean("NeedRefreshAction", needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", playlistExpandable);

        outState.putString("StatusText", statusText);
    }

    /**
     * Reads the default play mode, binds AudioService and AudioCacheService, and registers
     * receivers for cache, playback, ringtone and playlist manager broadcasts. Each receiver field
     * is null only between onStop and the next onStart, so registration happens once per start.
     */
    protected void onStart() {
        super.onStart();
        ActivityTracker.onStart(this);

        ActionBarHelper.updateTheme(getSupportActionBar(), this.themeId);
        playerType = PodcastPreferences.getDefaultPlayMode(this);
        startAudioService();

        // audioCacheBinding blocks a second bind while the first is still connecting.
        if(!audioCacheBound && !audioCacheBinding) {
            audioCacheBinding = true;
            bindService(new Intent("com.mivorio.dev128364.app130095.AudioCache.action.START", null, this, AudioCacheService.class),
                        cacheConnection,
                        Context.BIND_AUTO_CREATE);
        }

        if(cacheReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED");

            filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE");
            filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE");
            filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED");
            filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED");
            filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED");
            filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            cacheReceiver = new AudioCacheServiceReceiver(this);
            if(cacheReceiver != null) {
                registerReceiver(cacheReceiver, filter);
            }
        }

        if(audioReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED");

            filter.addAction("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev128364.app130095.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            audioReceiver = new AudioServiceReceiver(this);
            if(audioReceiver != null) {
                registerReceiver(audioReceiver, filter);
            }
        }

        if(ringtoneReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET");

            filter.addAction("com.mivorio.dev128364.app130095.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            ringtoneReceiver = new SetRingtoneReceiver(this);
            if(ringtoneReceiver != null) {
                registerReceiver(ringtoneReceiver, filter);
            }
        }

        if(playlistReceiver == null) {
            IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.PLAYLIST_LOADED");

            filter.addAction("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            playlistReceiver = new PlaylistManagerReceiver(this);
            if(playlistReceiver != null) {
                registerReceiver(playlistReceiver, filter);
            }
        }
    }

    /**
     * Binds AudioService unless it is already bound or a bind is pending; bindRequested is set
     * first so overlapping calls, for example from a download broadcast, bind only once.
     */
    final void startAudioService() {
        if(!serviceBound && !bindRequested) {
            bindRequested = true;

            Intent serviceIntent = new Intent("com.mivorio.dev128364.app130095.audio.action.START", null, this, AudioService.class);

            serviceIntent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Reverses onStart. An expandable playlist is saved unless the manager is already saving or
     * expanding. Then the cache refresh task is cancelled, both services are unbound and all four
     * receivers are unregistered. Cached views are dropped and the spinner is cleared.
     */
    protected void onStop() {
        super.onStop();

        if(playlistExpandable) {
            if(!Podcast2447_PlaylistManager.isSavingOrExpanding(this)) {
                savePlaylist();
            }
        }

        if(cacheLoader != null) {
            cacheLoader.cancel(true);
            cacheLoader = null;
        }
        // Unbinding whenever a bind was requested, even if not yet connected, balances the earlier
        // bindService call.
        if(serviceBound || bindRequested) {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }

        EpisodeAdapter adapter = (EpisodeAdapter)getListAdapter();

        if(adapter != null) {
            // Detaching the cache store before unbinding keeps the adapter from using the cache
            // service while it is gone.
            adapter.setCacheStore(null);
        }

        if(audioCacheBound || audioCacheBinding) {
            unbindService(cacheConnection);
            audioCacheBound = false;
            audioCacheBinding = false;
        }

        if(cacheReceiver != null) {
            unregisterReceiver(cacheReceiver);
            cacheReceiver = null;
        }

        if(audioReceiver != null) {
            unregisterReceiver(audioReceiver);
            audioReceiver = null;
        }

        if(ringtoneReceiver != null) {
            unregisterReceiver(ringtoneReceiver);
            ringtoneReceiver = null;
        }

        if(playlistReceiver != null) {
            unregisterReceiver(playlistReceiver);
            playlistReceiver = null;
        }

        trackTitleView = null;
        seekBar = null;
        hideRefreshing();

        ActivityTracker.onStop(this);
    }

    protected void onUserLeaveHint() {
    }

    /**
     * Reacts to AudioCacheService broadcasts: redraws rows on status changes, may auto-play a
     * finished download, toasts on deletion and errors, and starts a cache refresh once the
     * podcast's cache file has loaded.
     */
    static class AudioCacheServiceReceiver extends BroadcastReceiver {
        final Podcast2447 activity;

        AudioCacheServiceReceiver(Podcast2447 activity) {
            this.activity = activity;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
                // A finished or already cached download is played only if its URI is in this
                // playlist and the broadcast's AUTOPLAY extra is true, which the download-and-play
                // menu item sets.
                String url = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");

                if(url != null && url.length() > 0) {
                    int startIndex = -1;

                    if(activity.playlist != null) {
                        startIndex = activity.playlist.indexOfUri(url);
                    }

                    if(startIndex != -1) {
                        boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false);

                        if(autoPlay) {
                            if(activity.audioService != null) {
                                activity.audioService.setPlaylist(activity.playlist);
                                activity.audioService.setPlayerType(2);
                                activity.audioService.setAutoAdvance(true);
                            }

                            Intent serviceIntent = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, activity, AudioService.class);

                            serviceIntent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", startIndex);
                            serviceIntent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
                            activity.startService(serviceIntent);

                            // The PLAY intent is started before binding, so playback begins even
                            // when the service was not yet bound.
                            activity.startAudioService();
                        }
                    }
                }
            } else if("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED".equals(action)) {
                String uri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");

                if(uri != null && uri.length() > 0) {
                    if(activity.playlist != null && activity.playlist.indexOfUri(uri) != -1) {
                        Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                    }
                }
            } else if("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED".equals(action)) {
                String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILENAME");

                // Only the LOADED broadcast for "Podcast2447_cache.dat" counts; loads of other
                // cache files are ignored.
                if(file != null && file.equals("Podcast2447_cache.dat")) {
                    activity.startCacheRefresh();

                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else if("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED".equals(action)) {
            } else if("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");

                if(msg != null && msg.length() > 0) {
                    Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Handles AudioService broadcasts, but only while the service is playing this activity's list,
     * so broadcasts about another list leave this screen untouched. State changes redraw rows,
     * position changes move the seek bar and time text when the seek bar exists, and errors
     * replace the track title with the message.
     */
    static class AudioServiceReceiver extends BroadcastReceiver {
        final Podcast2447 activity;

        AudioServiceReceiver(Podcast2447 activity) {
            this.activity = activity;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if(activity.isPlayingPlaylist()) {
                if("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED".equals(action)) {
                    String state = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATE");
                    int playerType = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 0);

                    BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

                    if(adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else if("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED".equals(action)) {
                    if(activity.seekBar != null) {
                        int position = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
                        activity.seekBar.setProgress(position);
                        activity.setCurrentTimeText(TimeFormatter.formatTime(position));
                    }
                } else if("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                } else if("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED".equals(action)) {
                } else if("com.mivorio.dev128364.app130095.broadcast.ERROR".equals(action)) {
                    String msg = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");

                    if(msg != null) {
                        activity.showTrackTitle(msg);
                    }
                }
            }
        }
    }

    /**
     * Applies Podcast2447_PlaylistManager results. A loaded or expanded playlist replaces the
     * activity's playlist with repeat set to OFF and the current shuffle mode, is synced with the
     * service and shown in the list, and then the options menu is rebuilt. A load that found
     * nothing starts an expansion.
     */
    static class PlaylistManagerReceiver extends BroadcastReceiver {
        final Podcast2447 activity;

        PlaylistManagerReceiver(Podcast2447 podcast2447) {
            activity = podcast2447;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            boolean applyPlaylist = false;

            if("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
                Playlist playList;
                // applyPlaylist is worked out before the playlist is replaced, so it compares the
                // service with the old playlist: true when the service has no playlist or is on
                // the same list.
                applyPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist)));

                RepeatMode mode = RepeatMode.OFF;
                ShuffleMode shuffleMode = activity.getShuffleMode();
                playList = Podcast2447_PlaylistManager.getCurrentPlaylist();

                if(playList != null) {
                    activity.playlist = playList;
                    activity.playlist.setRepeatMode(mode);
                    activity.playlist.setShuffleMode(shuffleMode);

                    activity.syncPlaylistWithService(activity.playlist);
                    activity.refreshList(activity.getListView());

                    // Only a loaded playlist is saved straight away; an expanded one was already
                    // saved by the manager through SAVE_AFTER_EXPANDING.
                    activity.savePlaylist();

                    if(applyPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(2);
                    }

                    activity.invalidateOptionsMenu();
                }
            } else if("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
                activity.expandPlaylist();
            } else if("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
                Playlist playList;
                applyPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist)));

                RepeatMode mode = RepeatMode.OFF;
                ShuffleMode shuffleMode = activity.getShuffleMode();
                playList = Podcast2447_PlaylistManager.getCurrentPlaylist();

                if(playList != null) {
                    activity.playlist = playList;
                    activity.playlist.setRepeatMode(mode);
                    activity.playlist.setShuffleMode(shuffleMode);

                    activity.syncPlaylistWithService(activity.playlist);
                    activity.refreshList(activity.getListView());

                    if(applyPlaylist) {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.setPlayerType(2);
                    }

                    activity.invalidateOptionsMenu();
                }
                // Runs even when the manager returned no playlist, so the spinner never stays on
                // after an expansion broadcast.
                activity.hideRefreshing();
            } else if("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
            } else if("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.ERROR".equals(action)) {
                String statusName = intent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS");
                PlaylistStatus status = null;

                if(statusName != null) {
                    // valueOf throws IllegalArgumentException for a name that is not a
                    // PlaylistStatus constant; only ERROR_EXPANDING has an effect, ending the
                    // spinner.
                    status = PlaylistStatus.valueOf(statusName);

                    switch(status) {
                        case ERROR_EXPANDING:
                            activity.hideRefreshing();
                            break;
                    }
                }

            }
        }
    }

    /**
     * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
     * unregistered in onStop.
     */
    static class SetRingtoneReceiver extends BroadcastReceiver {
        final Podcast2447 activity;

        SetRingtoneReceiver(Podcast2447 activity) {
            this.activity = activity;
        }

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET".equals(action)) {
            } else if("com.mivorio.dev128364.app130095.SetRingtoneService.ERROR".equals(action)) {
            }
        }
    }
}
