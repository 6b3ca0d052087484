/*
 * Shows one podcast's episode list and drives playback, downloads, sharing and ringtone setting
 * through background services. When the track list is expandable, onCreate asks the playlist
 * manager service to load a saved copy, and the episodes arrive later as a broadcast; if nothing
 * is loaded, an expand request follows. Otherwise onCreate builds the playlist at once from
 * resource arrays. onStart binds the audio and cache services and registers four receivers, and
 * onStop unbinds and unregisters them. The receivers and static helpers replace the playlist and
 * update the fields that click and menu handlers read, so most handlers first check for null
 * services or playlist.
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

public class Podcast2446 extends SherlockListActivity implements View.OnClickListener {
	/**
	 * Dialog ids passed to showDialog and switched on in both onCreateDialog and onPrepareDialog;
	 * onCreateDialog also handles id 0.
	 */
	static final int TRACK_INFO_DIALOG = 2;
	static final int PROGRESS_DIALOG = 3;

	/**
	 * Passed as the FILENAME extra in every load, save and expand intent, so all three manager
	 * actions work on the same stored file.
	 */
	private static final String PLAYLIST_FILENAME = "Podcast2446_playlist.json";
	/**
	 * Compared with the FILENAME extra of the cache LOADED broadcast; only a match starts the
	 * cache load task.
	 */
	static final String CACHE_FILENAME = "Podcast2446_cache.dat";

	/**
	 * Overwritten from the stored default play mode in every onStart.
	 */
	private PlayMode playerType = PlayMode.STREAM;
	
	private Toast toast = null;
	
	/**
	 * Static, so one instance is shared by every instance of this activity.
	 */
	private static StyleHelper styler = new StyleHelper();
    /**
     * -1 means no theme resolved yet; onCreate resolves it once and onStart reapplies it to the
     * action bar.
     */
    int themeId = -1;

    /**
     * serviceBinding is set as soon as bindService is requested, so a second request is skipped
     * before the connection reports back; onStop unbinds when either flag is set and clears both.
     */
    boolean serviceBound = false;
	private boolean serviceBinding = false;

	/**
	 * Gate the context menu actions: groups 1 to 3 only set a sound when the matching flag is on,
	 * and group 4 only shares when shareMenuEnabled is true.
	 */
	private boolean ringtoneMenuEnabled = false;
	private boolean notificationMenuEnabled = false;
	private boolean alarmMenuEnabled = false;
	private boolean shareMenuEnabled = true;
	/**
	 * Decides in onCreateOptionsMenu whether the action bar share item is kept or removed.
	 */
	private boolean shareMenuVisible = false;
	
	boolean pendingTrackInfoRequest = false;

	/**
	 * Static, so hiding the download entries affects the context menu of every instance.
	 */
	static boolean showDownloadOptions = true;
	
	/**
	 * Posts the error tasks from onPrepareDialog so they run after the dialog callback has
	 * returned.
	 */
	private final Handler handler = new Handler();
	
	/**
	 * Each connection and receiver is built with a reference to this activity so its callbacks can
	 * update the fields below.
	 */
	private ServiceConnection audioServiceConnection = new AudioServiceConnection(this);
	AudioService audioService;
	private AudioServiceReceiver audioServiceReceiver;

	private ServiceConnection audioCacheConnection = new AudioCacheConnection(this);
	/**
	 * Same bound and binding pair as for the audio service, used by onStart and onStop to bind the
	 * cache service exactly once per start.
	 */
	boolean audioCacheBound;
	private boolean audioCacheBinding;
	AudioCacheService audioCacheService;
	private AudioCacheServiceReceiver audioCacheReceiver;
	private PlaylistManagerReceiver playlistReceiver;
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Replaced whole by PlaylistManagerReceiver when a load or expand finishes; null until then
	 * for an expandable list.
	 */
	Playlist playlist;
	private boolean playlistExpandable;
	CacheStore listStateListener;

	
	/**
	 * Scroll state captured in onSaveInstanceState or onRestoreInstanceState and applied once in
	 * onResume, which then clears it.
	 */
	private Parcelable listState;
	/**
	 * Added to each list row position to get a playlist index, for example row 3 with an offset of
	 * 2 addresses track 5.
	 */
	private int playlistOffset;
	/**
	 * Stays -1 unless onCreate can read the default display's rotation.
	 */
	private int displayRotation = -1;

	/**
	 * Set when the activity hands over a non-configuration instance and cleared again in onPause.
	 */
	private boolean retainingConfig;
	
	/**
	 * needRefreshAction keeps the refresh item in the menu; refreshInProgress records a spinner
	 * that must be shown once that item exists.
	 */
	private boolean needRefreshAction;
	private boolean refreshInProgress;
	private MenuItem refreshMenuItem;

	/**
	 * Started by startCacheLoad when the cache file is loaded and cancelled in onStop.
	 */
	CacheLoadTask cacheLoadTask;

	/**
	 * The running track-info task from onPrepareDialog, kept so onDestroy can cancel it.
	 */
	Cancellable activeTask;

	private RepeatingTask currentTimeBlinker = new RepeatingTask(new ActivityCallback(this));
	boolean timeHidden;

	/**
	 * Runnable tied to this activity; kept as a field so the same instance can be posted and
	 * removed.
	 */
	Runnable updateRunnable = new UpdateTask(this);
	
	/**
	 * When set, the next populateList may start track 0 and then clears it; onCreate resets it to
	 * false.
	 */
	boolean pendingPlaybackSync;
	
	
	/**
	 * Last text given to setStatusText, saved in the bundle and shown again after recreation.
	 */
	private String statusText;

	private TextView trackTitleView;
	SeekBar seekBar;
	/**
	 * Contents of the track info dialog, saved in onSaveInstanceState and read back in onCreate so
	 * the dialog survives recreation.
	 */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/**
	 * The item whose info is being fetched; set before the progress dialog is shown and read in
	 * onPrepareDialog.
	 */
	AudioItem trackInfoItem;

	TextView currentTimeView;

	private View trackInfoView;

	private ImageView backgroundImage;

	/**
	 * True while the track info dialog is on screen; it also controls whether its scroll position
	 * is saved.
	 */
	boolean showingTrackInfo;

	/**
	 * Builds "title (album, artist, date) uri" and wraps it in the listening_to string. For title
	 * "Ep 1", artist "Ann", no album and a date, the text is "Ep 1 (Ann, <short date>) <uri>".
	 * With no title only the uri is used, and a null item gives an empty description inside the
	 * format string.
	 */
	private String describeTrack(AudioItem audioItem) {
		String trackDescription = "";
		if (audioItem != null) {
			String trackTitle = audioItem.getTitle();
			if (trackTitle != null && trackTitle.length() > 0) {
				String album = audioItem.getAlbum();
				String artist = audioItem.getArtist();
				String date = audioItem.getDate();
				boolean haveAlbum = album != null && album.length() > 0;
				boolean haveArtist = artist != null && artist.length() > 0;
				boolean haveDate = date != null && date.length() > 0;
				String title = trackTitle;
				// The parenthesised part appears only when at least one of album, artist or date
				// is non-empty; each part after the first is preceded by a comma.
				if (haveAlbum || haveArtist || haveDate) {
					title += " (";
					if (haveAlbum) {
						title += album;
						if (haveArtist) {
							title += ", " + artist;
						}
						if (haveDate) {
							// The stored date string is parsed to a Date and shown as an
							// abbreviated date without time.
							title += ", " + DateUtils.formatDateTime(
									this, 
									DateParser.parse(date).getTime(), 
									DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveArtist) {
						title += artist;
						if (haveDate) {
							title += ", " + DateUtils.formatDateTime(
									this, 
									DateParser.parse(date).getTime(), 
									DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveDate) {
						title += DateUtils.formatDateTime(
								this, 
								DateParser.parse(date).getTime(), 
								DateUtils.FORMAT_SHOW_DATE|DateUtils.FORMAT_ABBREV_ALL);
					}
					title += ")";
				}
				if (title.length() > 0)
					title += " ";
				title += audioItem.getUri();
				trackDescription = title;
			} else {
				String uri = audioItem.getUri();
				if (uri != null && uri.length() > 0)
					trackDescription = audioItem.getUri();
			}
		}
		return getString(R.string.listening_to, trackDescription);
	}

	/**
	 * Runs a chain of checks in order: external storage mounted, playlist present, valid index,
	 * not a live stream, and for ringtones a phone radio. Each failure shows its own toast. On
	 * success the item, folder and type go to SetRingtoneService, whose result comes back through
	 * SetRingtoneReceiver.
	 */
	private void setAsSound(int position, int type) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null; 
				if (item != null) {
					boolean isLiveStream = item.getTrackType().isLiveStream();
					
					if (isLiveStream) 
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
					else {
						TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
						// A missing TelephonyManager counts as having reception; only a phone type
						// of NONE blocks, and only for TYPE_RINGTONE, so notification and alarm
						// sounds are still allowed.
						boolean hasCellReception = !(tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE);
						if (!hasCellReception && type == RingtoneManager.TYPE_RINGTONE)
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						else {
							Intent intent = new Intent(this, SetRingtoneService.class);
							intent.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.AUDIO_ITEM", item);
							intent.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							intent.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_TYPE", type);
							startService(intent);
						}
					}
				} else
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
		} else
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();

	}

	/**
	 * Maps the three RingtoneManager sound types to display names; any other value throws
	 * IllegalArgumentException, so callers must pass one of the three.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch(type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Asks the playlist manager to load the stored file, passing a maximum age in milliseconds;
	 * onCreate passes one day, or 0 when track info was showing or being restored. The service
	 * answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED, and the second leads to expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeInMillis) {
		Intent loadIntent = new Intent("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.action.LOAD", null, this, Podcast2446_PlaylistManager.class);
		loadIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
		startService(loadIntent);
	}
	
	/**
	 * Builds an empty playlist with the same name, modes and owner as the fixed list, registers it
	 * as the manager's current playlist, and sends the four resource array ids so the service can
	 * fill it. The result arrives as PLAYLIST_EXPANDED and the spinner runs until then. If the
	 * builder returns null, a toast is shown and the existing playlist is shown again.
	 */
	final void expandPlaylist() {
		Intent expandIntent = new Intent("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.action.EXPAND", null, getApplicationContext(), Podcast2446_PlaylistManager.class);
		Playlist newPlaylist = new PlaylistBuilder(this)
			.setName("Podcast2446/podcast_playlist_130095_128364_2446")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner("com.mivorio.dev128364.app130095.Podcast2446_Episode")
			.build();
		if (newPlaylist != null) {
			// Set before the intent is sent; the receivers read the filled list back through
			// getCurrentPlaylist.
			Podcast2446_PlaylistManager.setCurrentPlaylist(newPlaylist);
			expandIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast2446_track_files);
			expandIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast2446_track_titles);
			expandIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast2446_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast2446_track_types);
			expandIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			// Makes the service store the expanded list under PLAYLIST_FILENAME so the next
			// loadPlaylist can find it.
			expandIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(expandIntent);
			showRefreshing();
		} else {
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			populateList(getListView());
		}
	}
	
    /**
     * On the first call an adapter is created for the current playlist and cache service; later
     * calls swap the playlist into the existing adapter. It then restores the scroll position
     * written by saveListPosition, and it may start playback once if a sync is pending. Nothing
     * happens when listView is null.
     */
    void populateList(ListView listView) {
    	if (listView != null) {
    		if (getListAdapter() == null) {
    			int rowLayoutId = R.layout.podcast_list_row_podcast2446;
   				EpisodeAdapter adapter = new EpisodeAdapter(this, playlist, audioCacheService, rowLayoutId);
   				setListAdapter(adapter);
    		} else {
    			EpisodeAdapter adapter = (EpisodeAdapter)getListAdapter();
    			if (adapter != null) {
    				adapter.setPlaylist(playlist);
    				// The cache store is only replaced when the service is bound, so a null here
    				// never detaches it; onStop detaches it explicitly.
    				if (audioCacheService != null)
    					adapter.setCacheStore(audioCacheService);
    			}
    		}
			
			SharedPreferences store = getPreferences(MODE_PRIVATE);
			if (store != null) {
				// Defaults of 0 put the list at its first row, flush with the top, when no
				// position was saved.
				int listIndex = store.getInt("listIndex", 0);
				int listTop = store.getInt("listTop", 0);
				ListView myListView = getListView();
				myListView.setSelectionFromTop(listIndex, listTop);
			}
			
			// The pending sync starts track 0 when the service is preparing, or when it is paused
			// on a different list. The flag is cleared either way, so the check runs once.
			if (pendingPlaybackSync && playlist != null && audioService != null) {
				boolean playlistIsActive = playlist.isSameList(audioService.getPlaylist());
				if (audioService.isPreparing() || (audioService.isPaused() && !playlistIsActive))
					playTrack(0);
				pendingPlaybackSync = false;
			}
    	}
	}

	// True when the given uri has a cached file on disk.
	final boolean isFileCached(String uri) {
		return audioCacheService != null && uri != null && uri.length() > 0
				&& new File(audioCacheService.getFilePath(uri)).exists();
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Sets up the theme, action bar and context menu, restores state from the bundle, then
        // either requests the playlist from the manager or builds it directly. Ads, analytics and
        // the display rotation are set last.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.audio_list);
        
        // Resolved only while still -1, so a theme already chosen for this instance is kept.
        if (themeId == -1)
        	themeId = ActionBarHelper.getThemeId(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
			ActionBarHelper.setupActionBar(actionBar, false, styler.getStyle(this, "list"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        ListView listView = getListView();
        // Without this registration long presses would not reach onCreateContextMenu.
        registerForContextMenu(listView);
        
        View contentScreen = findViewById(R.id.background_frosting);
        if (contentScreen != null)
			contentScreen.setBackgroundColor(0x7f333333);

        boolean restoringTrackInfo;
		// restoringTrackInfo is true when an item's info was being fetched or the dialog was
		// showing; it changes the maximum age passed to loadPlaylist below.
		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
			restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
			trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
			trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
			trackInfoYear = savedInstanceState.getString("TrackInfoYear");
			trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
			trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
			statusText = savedInstanceState.getString("StatusText");
			// setStatusText both stores the text and shows it.
			if (statusText != null)
				setStatusText(statusText);
			// Brings back a spinner that was pending, so onCreateOptionsMenu can show it on the
			// new refresh item.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}
		else {
			restoringTrackInfo = false;
		}

		pendingPlaybackSync = false;
		
		// With the manager idle, an expandable list is requested from storage (one day maximum
		// age, or 0 while track info is involved). A fixed list is built at once from the four
		// resource arrays and shown.
		if (!Podcast2446_PlaylistManager.isLoadingOrExpanding(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2446_track_types, R.array.Podcast2446_track_files);   				
			if (playlistExpandable) {
				needRefreshAction = true;
				loadPlaylist(!showingTrackInfo && !restoringTrackInfo ? DateUtils.DAY_IN_MILLIS : 0L);
				
			} else {
				playlist = new PlaylistBuilder(this)
					.setName("Podcast2446/podcast_playlist_130095_128364_2446")
					.addTracks(this, R.array.Podcast2446_track_files, R.array.Podcast2446_track_titles,
							R.array.Podcast2446_track_descriptions, R.array.Podcast2446_track_types)
					.setExpandMode(ExpandMode.MANUAL)
					.setShuffleMode(getShuffleMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwner("com.mivorio.dev128364.app130095.Podcast2446_Episode")
					.build();
				   				
				populateList(listView);
			}
	   		
	    } else {
 			// A load or expand is already running, for example after rotation, so no second
 			// request is sent. Only a fresh start recomputes the expandable flag, because a
 			// restored one came from the bundle. The spinner is shown only for an expand.
 			if (savedInstanceState == null) {
 				needRefreshAction = playlistExpandable = Playlist.isExpandable(this, R.array.Podcast2446_track_types, R.array.Podcast2446_track_files);
			}
			if (Podcast2446_PlaylistManager.isExpanding(this))
				showRefreshing();
	    }

		// Lets the hardware volume keys adjust the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.setupAds(this, (LinearLayout)findViewById(R.id.contentLayout), AdPosition.NONE, false);
		AnalyticsHelper.trackActivity(this);
    	Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	if (display != null)
    		displayRotation = display.getRotation();
	}

    @Override
    public void onSaveInstanceState(Bundle outState) {
    	// Saves the list scroll state, the track info fields and refresh flags. The dialog's
    	// scroll offset is read from the live view only while the dialog is showing; otherwise the
    	// last value read stays in the field.
    	super.onSaveInstanceState(outState);
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);
		if (trackInfoItem != null)
			outState.putParcelable("GettingTrackInfo", trackInfoItem);
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
    		View trackInfoScrollView = trackInfoView.findViewById(R.id.scrollview);
    		if (trackInfoScrollView != null) {
    			trackInfoScrollY = trackInfoScrollView.getScrollY();
                outState.putInt("TrackInfoScrollY", trackInfoScrollY);
    		}
        }
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
		// Saved under the "StartProgressWhenActionReady" key that onCreate reads back into
		// refreshInProgress.
		outState.putBoolean("StartProgressWhenActionReady", refreshInProgress);
		outState.putBoolean("NeedRefreshAction", needRefreshAction);
		outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
		outState.putString("StatusText", statusText);
    }

	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	// Kept in a field rather than applied here; onResume applies it once and clears it.
    	listState = savedInstanceState.getParcelable("listState");
    }

    @Override
	protected void onStart() {
		// Binds the audio and cache services and registers the cache, audio, ringtone and playlist
		// receivers. Each step is guarded by a flag or null check, so a repeated onStart does not
		// bind or register twice. onStop releases all of them.
		super.onStart();
		ActivityTracker.onStart(this);
        ActionBar actionBar = getSupportActionBar();
        ActionBarHelper.updateTheme(actionBar, themeId);
		playerType = PodcastPreferences.getDefaultPlayMode(this);
		bindAudioService();
		// Sets the binding flag before bindService so a second onStart does not bind again before
		// the connection reports back.
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioCacheReceiver == null) {
			IntentFilter cacheFilter = new IntentFilter("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED");
			cacheFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE");
			cacheFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE");
			cacheFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED");
			cacheFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED");
			cacheFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED");
			cacheFilter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR");
			// Registered actions must match the broadcasts the services send; each receiver below
			// compares the action string again before acting.
			cacheFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioCacheReceiver = new AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null)
				registerReceiver(audioCacheReceiver, cacheFilter);
		}

		if (audioServiceReceiver == null) {
			IntentFilter audioFilter = new IntentFilter("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED");
			audioFilter.addAction("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioFilter.addAction("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED");
			audioFilter.addAction("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED");
			audioFilter.addAction("com.mivorio.dev128364.app130095.broadcast.ERROR");
			audioFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) 
				registerReceiver(audioServiceReceiver, audioFilter);
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter ringtoneFilter = new IntentFilter("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET");
			ringtoneFilter.addAction("com.mivorio.dev128364.app130095.SetRingtoneService.ERROR");
			ringtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null)
				registerReceiver(ringtoneReceiver, ringtoneFilter);
		}
		
		if (playlistReceiver == null) {
			IntentFilter playlistFilter = new IntentFilter("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistFilter.addAction("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistFilter.addAction("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistFilter.addAction("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistFilter.addAction("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.ERROR");
			playlistFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null)
				registerReceiver(playlistReceiver, playlistFilter);
		}
	}

    @Override
    protected void onResume() {
    	// Applies a saved scroll state once and drops it, so later resumes keep the user's current
    	// position.
    	super.onResume();
        if (listState != null) {
        	getListView().onRestoreInstanceState(listState);
        	listState = null;
        }
   		ActivityTracker.onResume(this);
    }

    @Override
    protected void onPause() {
		ActivityTracker.onPause(this);
    	super.onPause();
    	saveListPosition();
    	retainingConfig = false;
   }

    @Override
    protected void onStop() {
    	super.onStop();
    	
    	// Skipped while a save or expand is running, so two writes to the same file do not
    	// overlap.
    	if (playlistExpandable && !Podcast2446_PlaylistManager.isSavingOrExpanding(this))
    		savePlaylist();
    	
    	if (cacheLoadTask != null) {
    		cacheLoadTask.cancel(true);
    		cacheLoadTask = null;
    	}
    	
    	if (serviceBound || serviceBinding) {
    		unbindService(audioServiceConnection);
    		serviceBound = false;
    		serviceBinding = false;
    	}
    	
    	EpisodeAdapter adapter = (EpisodeAdapter)getListAdapter();
    	if (adapter != null)
    		adapter.setCacheStore(null);
    	if (audioCacheBound || audioCacheBinding) {
    		unbindService(audioCacheConnection);
    		audioCacheBound = false;
    		audioCacheBinding = false;
    	}
		if (audioCacheReceiver != null) {
			unregisterReceiver(audioCacheReceiver);
			audioCacheReceiver = null;
		}
		if (audioServiceReceiver != null) {
			unregisterReceiver(audioServiceReceiver);
			audioServiceReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}
		// trackTitleView is found again lazily by setStatusText the next time text is set.
		trackTitleView = null;
		seekBar = null;
    	// Also clears refreshInProgress, so a spinner is not carried into the next start.
    	hideRefreshing();
		ActivityTracker.onStop(this);
    }

    @Override
    protected void onDestroy() {
		ActivityTracker.onDestroy(this);
        super.onDestroy();
		
        if (activeTask != null) {
        	activeTask.cancel(true);
        	activeTask = null;
        }
		trackInfoItem = null;

		this.audioService = null;
		
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
    }

	/**
	 * Applies the mode to the bound service and the playlist, stores its enum name in shared
	 * preferences, and shows the text in one reused Toast. Reusing it means fast taps replace the
	 * message instead of queueing toasts. Null or empty text, as the menu items pass, shows
	 * nothing.
	 */
	private void setRepeatMode(RepeatMode mode, String repeatModeText) {
        if (audioService != null) {
    		audioService.setRepeatMode(mode);
        }
        if (playlist != null)
        	playlist.setRepeatMode(mode);
        SharedPreferences settings = getSharedPreferences(
        		"com.mivorio.dev128364.app130095.SoundBoardActivity", MODE_PRIVATE);
        if (settings != null) {
        	SharedPreferences.Editor editor = settings.edit();
        	if (editor != null) {
        		editor.putString("REPEAT_MODE", mode.name());
        		editor.commit();
        	}
        }
        if (repeatModeText != null && repeatModeText.length() > 0) {
			if (toast == null)
				toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			if (toast != null) {
				toast.setText(repeatModeText);
				toast.show();
			}
        }
	}

    /**
     * Static so receivers can call it with the activity; the time view is looked up on first use
     * and nothing is shown if the layout has none.
     */
    static void updateCurrentTime(Podcast2446 activity, String currentTimeText) {
		if (activity.currentTimeView == null)
				activity.currentTimeView = (TextView)activity.findViewById(R.id.time_current);
		if (activity.currentTimeView != null)
			activity.currentTimeView.setText(currentTimeText);
	}

	/**
	 * The text is stored even when the title view cannot be found, so it can still be saved and
	 * restored.
	 */
	void setStatusText(String text) {
		this.statusText = text;
		if (trackTitleView == null)
			trackTitleView = (TextView)findViewById(R.id.track_title);
		if (trackTitleView != null)
			trackTitleView.setText(text);
	}
	
	@Override
	public void onClick(View view) {
		if (view != null) {
			int id = view.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Hands the whole playlist to the service before the play intent, and starts
					// at the playlist's current index, or 0 when there is no playlist.
					audioService.setPlaylist(playlist);
					audioService.setPlayerType(2);
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					int trackIndex = playlist != null ? playlist.getCurrentIndex() : 0;
					intent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", trackIndex);
					intent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
					startService(intent);
				}
			
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
				}

			} else if (id == R.id.stop) {
				if (audioService != null) {
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
				}
				
			} else if (id == R.id.prev) {
				// When the service holds this list it moves tracks itself. Otherwise only the
				// local current index moves and the adapter redraws to show the new selection.
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.previous();
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else if (playlist != null) {
					playlist.next(AdvanceMode.MANUAL);
					BaseAdapter adapter = (BaseAdapter)getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				} else
					Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			} else if (id == R.id.indicator_shuffle_box) {
				String repeatModeText;
				if (getShuffleMode() == ShuffleMode.SEQUENTIAL) {
					ShuffleMode mode = ShuffleMode.SHUFFLE;
					repeatModeText = getString(R.string.audio_shuffle_is_on);
				} else {
					ShuffleMode mode = ShuffleMode.SEQUENTIAL;
					repeatModeText = getString(R.string.audio_shuffle_is_off);
				}
				
			} else if (id == R.id.indicator_repeat_box) {
				// Cycles OFF, ONE_TRACK, ALL_TRACKS and back to OFF, reading the current mode from
				// the service; while unbound it counts as OFF, so the first tap sets ONE_TRACK.
				RepeatMode currentRepeatMode = audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
				switch (currentRepeatMode) {
				case OFF: {
					setRepeatMode(RepeatMode.ONE_TRACK, getString(R.string.repeating_current_song)); 
					break;
				}
				case ONE_TRACK: 
					setRepeatMode(RepeatMode.ALL_TRACKS, getString(R.string.repeating_all_songs)); 
					break;
				case ALL_TRACKS: 
				setRepeatMode(RepeatMode.OFF, getString(R.string.repeat_is_off)); 
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	protected void onListItemClick(ListView list, View view, int itemIndex, long rowId) {
		int position = itemIndex + playlistOffset;
		if (position >= 0) {
			Intent intent = new Intent(this, Podcast2446_Episode.class);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("TRACK_INDEX", position);
			Podcast2446_PlaylistManager.setCurrentPlaylist(playlist);
			ActivityTracker.start(this, new StartActivityRunnable(this, intent));
		}		
		super.onListItemClick(list, view, itemIndex, rowId);
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.podcast_list_options_menu, menu);
    	
		if (shareMenuVisible) {
			MenuItem shareMenuItem = menu.findItem(R.id.share);
			if (shareMenuItem != null) {
				ShareActionProvider shareProvider = (ShareActionProvider)shareMenuItem.getActionProvider();
				if (shareProvider != null) {
					shareProvider.setShareHistoryFileName("share_history.xml");
					shareProvider.setShareIntent(createShareIntent());
				}
			}
		} else
			menu.removeItem(R.id.share);
		
    	ActionBarHelper.inflateCommonMenu(inflater, menu, true);
    	
    	if (needRefreshAction) {
        	refreshMenuItem = menu.findItem(R.id.refresh);
        	if (refreshInProgress)
        		showRefreshing();
	    } else {
	    	refreshMenuItem = null;
	    	menu.removeItem(R.id.refresh);
	    }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds share text in order of preference. First comes the service's now-playing text plus
     * the current item's uri while the service is active. Next comes the playlist's current item
     * through describeTrack, and last the screen title. For example, playing "Ep 2" gives
     * "listening to Ep 2" followed by a space and its uri.
     */
    private Intent createShareIntent() {
		String description = "";
		if (audioService != null && audioService.isActive()) {
			String trackTitle = audioService.getNowPlayingText();
			// The no_track placeholder and empty text are left out, so only the uri is shared when
			// no title is known.
			if (trackTitle != null && trackTitle.length() > 0 && !trackTitle.equals(getString(R.string.no_track)))
				description = getString(R.string.listening_to, trackTitle);
			
			AudioItem item = audioService.getCurrentItem();
			
			if (item != null) {
				String title = description;
				if (title.length() > 0) {
					title += " ";
				}
				title += item.getUri();
				description = title;
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1)
			description = describeTrack(playlist.getCurrentItem());
		
		if (description.length() == 0)
			description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, description);
        return intent;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem item = menu.findItem(R.id.goto_current_track);
		if (item != null) {
			if (playlist != null && audioService != null) {
				boolean isSamePlaylist = playlist.isSameList(audioService.getPlaylist());
				int currentIndex = playlist.getCurrentIndex();
				item.setVisible(isSamePlaylist && currentIndex != -1);
			} else {
				item.setVisible(false);
			}
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	
      	switch (item.getItemId()) {
            case R.id.stop: {
            	if (audioService != null) {
        			Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
            		startService(intent);
            	}
            	handled = true;
            	break;
            }

            case R.id.preferences: {
    			startActivity(new Intent(this, PodcastPreferences.class));
            	handled = true;
            	break;
            }

            case R.id.refresh: {
    			// The position is saved first so populateList can scroll back to it after the
    			// expanded list arrives.
    			saveListPosition();
            	expandPlaylist();
            	handled = true;
            	break;
            }

            case R.id.share: {
    			Intent shareIntent = createShareIntent();
    			startActivity(shareIntent);
            	handled = true;
            	break;
            }

            case R.id.shuffle_mode_on: {
    			ShuffleMode mode = ShuffleMode.SHUFFLE;
            	break;
            }

            case R.id.shuffle_mode_off: {
    			ShuffleMode mode = ShuffleMode.SEQUENTIAL;
            	break;
            }

            // The repeat items count as handled only when a playlist exists; otherwise they fall
            // through to the helper.
            case R.id.repeat_mode_off: {
            	if (playlist != null) {
	    			setRepeatMode(RepeatMode.OFF, null);
	    			handled = true;
            	}
            	break;
            }

            case R.id.repeat_mode_single: {
            	if (playlist != null) {
	    			setRepeatMode(RepeatMode.ONE_TRACK, null);
	    			handled = true;
            	}
            	break;
            }

            case R.id.repeat_mode_all: {
            	if (playlist != null) {
	    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
	    			handled = true;
            	}
            	break;
            }

            // Opens the episode screen at the playing track only when the service holds this list
            // and a current index exists; otherwise a toast explains there is no current track.
            case R.id.goto_current_track: {
            	if (playlist != null && audioService != null) {
            		boolean isSamePlaylist = playlist.isSameList(audioService.getPlaylist());
            		int currentIndex = playlist.getCurrentIndex();
            		if (isSamePlaylist && currentIndex != -1) {
        				Intent intent = new Intent(this, Podcast2446_Episode.class);
        				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        				intent.putExtra("TRACK_INDEX", currentIndex);
        				Podcast2446_PlaylistManager.setCurrentPlaylist(playlist);
        				startActivity(intent);
            		} else
 	        	   		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	}
            	else
 	        	   		Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            	handled = true;
            	break;
            }
       	}

      	return handled || ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
    }

	@Override
	public boolean onContextItemSelected(android.view.MenuItem menuItem) {
		boolean result;
		int position = menuItem.getItemId();
		
		if (position != -1) {   
			// Row to playlist index, the same mapping used by onListItemClick and
			// onCreateContextMenu.
			position += playlistOffset;

			switch (menuItem.getGroupId()) {
			case 1: {
				if (ringtoneMenuEnabled)
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				break;
			}

			case 2: {
				if (notificationMenuEnabled)
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				break;
			}

			case 3: {
				if (alarmMenuEnabled)
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				break;
			}

			case 4: {
				if (shareMenuEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem item = playlist.getItem(position);
						if (item != null) {
							String description = describeTrack(item);
							
							if (description.length() == 0)
								description = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
					        intent.putExtra(Intent.EXTRA_TEXT, description);
					        
						} else
							Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						
					} else
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();

					if (intent != null)
						startActivity(intent);
				}
				break;
			}

			case 6: {
		        if (playlist != null) {
		        	AudioItem item = playlist.getItem(position);
		        	if (item != null) {
		        		boolean trackIsStream = item.getTrackType().isLiveStream();
		        		// Only stores the item and shows the progress dialog; onPrepareDialog
		        		// starts the fetch for trackInfoItem.
		        		trackInfoItem = item;
		    			showDialog(PROGRESS_DIALOG);
		        	}
		        }
				break;
			}

			case 11: {
		        if (playlist != null) {
		        	AudioItem item = playlist.getItem(position);
		        	if (item != null) {
		        		if (item.isRemote() && !item.getTrackType().isLiveStream()) {
		        			// With the cache service bound the download is queued directly.
		        			// Otherwise the service is started with a DOWNLOAD intent carrying the
		        			// uri and AUTOPLAY flag. AudioCacheServiceReceiver reads AUTOPLAY from
		        			// the DOWNLOADED or ALREADY_IN_CACHE broadcast to decide whether to
		        			// play.
		        			if (audioCacheService != null) 
		        				audioCacheService.queueDownload(item.getUri(), false, true);
		        			else {
								Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", item.getUri());
								intent.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", true);
								startService(intent);
		        			}
		        		}
		        	}
		        }
				break;
			}

			case 12: {
		        if (playlist != null) {
		        	AudioItem item = playlist.getItem(position);
		        	if (item != null) {
		        		if (item.isRemote() && !item.getTrackType().isLiveStream()) {
		        			if (audioCacheService != null) 
		        				audioCacheService.queueDownload(item.getUri(), false, false);
		        			else {
								Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", item.getUri());
								intent.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false);
								startService(intent);
		        			}
		        		}
		        	}
		        }
				break;
			}

			case 13: {
		        if (playlist != null) {
		        	if (audioCacheService != null) {
			        	AudioItem item = playlist.getItem(position);
			        	if (item != null) {
			        		audioCacheService.cancelDownload(item.getUri());
			        	}
		        	}
		        }
				break;
			}

			case 14: {
		        playTrack(position);
				break;
			}

			case 15: {
		        playTrack(position);
				break;
			}

			case 16: {
				// Pause and stop act only when the service holds this list and the chosen row is
				// its current track.
				boolean isThisPlaylistActive = false;
		        if (audioService != null && playlist != null) {
		        	boolean isSameAsCurrentPlaylist = playlist.isSameList(audioService.getPlaylist());
		        	isThisPlaylistActive = isSameAsCurrentPlaylist && playlist.isCurrentIndex(position);
		        }

		        if (isThisPlaylistActive) {
					audioService.setPlayerType(2);
					audioService.setAutoAdvance(true);
					
					Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
					startService(intent);
		        }
				break;
			}

			case 17: {
				boolean isThisPlaylistActive = false;
		        if (audioService != null && playlist != null) {
		        	boolean isSameAsCurrentPlaylist = playlist.isSameList(audioService.getPlaylist());
		        	isThisPlaylistActive = isSameAsCurrentPlaylist && playlist.isCurrentIndex(position);
		        }

		        if (isThisPlaylistActive) {
					audioService.setPlayerType(2);
					audioService.setAutoAdvance(true);
					
					Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
					startService(intent);
		        }
				break;
			}

			case 18: {
				// On the playing track the service seeks to 0 and the stored progress is reset. On
				// any other track only the stored progress is reset, so its next play starts at
				// the beginning. The adapter redraws so the row shows the reset.
				boolean needRefresh = false;
		        if (audioService != null && playlist != null) {
		        	boolean isSameAsCurrentPlaylist = playlist.isSameList(audioService.getPlaylist());
		        	boolean playTrackWhenReady = isSameAsCurrentPlaylist && playlist.isCurrentIndex(position);
		        	if (playTrackWhenReady) {
						audioService.setPlayerType(2);
						audioService.setAutoAdvance(true);
						
						audioService.seekTo(0);
			        	if (audioCacheService != null)
			        		audioCacheService.setProgress(playlist.getItemUri(position), 0);
			        	needRefresh = true;
					} else if (audioCacheService != null) {
        				audioCacheService.setProgress(playlist.getItemUri(position), 0);
        				needRefresh = true;
		        	}
		        } 
		        if (needRefresh) {
        			BaseAdapter adapter = (BaseAdapter)getListAdapter();
        			if (adapter != null)
        				adapter.notifyDataSetChanged();
		        }

		        break;
			}

			case 19: {
	        	if (playlist != null) {
	        		AudioItem item = playlist.getItem(position);
	        		if (item != null) {
	        			if (audioCacheService != null) {
	        				// With the cache service unbound, a DELETE intent starts the service
	        				// with the uri; the DELETED broadcast then shows a toast.
	        				audioCacheService.deleteAudio(item.getUri());
	        			} else {
	        				Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
	        				intent.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", item.getUri());
	        				startService(intent);
	        			}
	        		}
	        	}
		        break;
			}

			default:
				return super.onContextItemSelected(menuItem);
			}
			result = true;
		} else {
			result = super.onContextItemSelected(menuItem);
		}
		
		return result;
	}
	
	@Override
	public void onCreateContextMenu (ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        int position = info.position + playlistOffset;

		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem item = playlist.getItem(position);
			if (item != null)
				menu.setHeaderTitle(item.getTitle());
			else
    			menu.setHeaderTitle(R.string.audio_context_menu_title);
			
	        if (audioCacheService != null) {
	        	if (item == null || !item.isRemote() || item.isLocalFile() ||
	        			audioCacheService.isCached(item.getUri())) {
	        		// True only when the service holds this list and the pressed row is its
	        		// current track.
	        		boolean shouldOfferPlayback = (audioService != null && playlist.isSameList(audioService.getPlaylist())) &&
	        				playlist.isCurrentIndex(position);
	        		PlaybackState state = playlist.getPlaybackState();
	        		// Play is offered unless this row is the current track and already playing.
	        		if (!shouldOfferPlayback || state != PlaybackState.Playing) {
		    			menu.add(15, info.position, 0, R.string.audio_context_menu_play);
	        		}
	        		if (shouldOfferPlayback) {
	        			if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
	    	    			menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
	        			}
	        			if (state != PlaybackState.Stopped) {
	    	    			menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
	        			}
	        			if (audioService != null && audioService.getCurrentPosition() > 0) {
	    	    			menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
	        			}
	        		} else {
			    		// Rewind is offered for a track that is not current when the cache service
			    		// has stored progress above 0.
			    		int progress = audioCacheService.getProgress(item.getUri());
			    		if (progress > 0) {
			    			menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
			    		}
	        		}
			    	if (item != null && audioCacheService.isCached(item.getUri())) {
			    		menu.add(19, info.position, 0, R.string.audio_context_menu_delete);
	        		}
	        	}
	        	else {
	        		// Download entries appear only when the item is not queued, downloading,
	        		// downloaded or playing; download-and-play is also hidden while the item
	        		// streams.
	        		if (showDownloadOptions) {
			        	String uri = item.getUri();
			        	boolean showDownloadOption = false;
			        	if (audioCacheService != null) {
			        		CacheState status = audioCacheService.getStatus(uri);
			        		showDownloadOption = status != CacheState.QUEUED && status != CacheState.DOWNLOADING && 
			        				status != CacheState.DOWNLOADED && status != CacheState.PLAYING;
			        	}
			        	if (showDownloadOption) {
			    			if (audioCacheService.getStatus(item.getUri()) != CacheState.STREAMING) 
			    				menu.add(11, info.position, 0, R.string.audio_context_menu_download_and_play);
			    			menu.add(12, info.position, 0, R.string.audio_context_menu_download);
			        	}
	        		}
		        	String uri = item.getUri();
		        	boolean showCancelDownloadOption = false;
		        	if (audioCacheService != null) {
		        		// Cancel appears only while the item is actively downloading.
		        		showCancelDownloadOption = audioCacheService.getStatus(uri) == CacheState.DOWNLOADING;
		        	}
		        	if (showCancelDownloadOption) {
		    			menu.add(13, info.position, 0, R.string.audio_context_menu_cancel_download);
		        	}
		        	String url = item.getUri();
		        	boolean showStreamOption = false;
		        	if (audioCacheService != null) {
		        		// Stream is offered unless the item is already streaming, downloading,
		        		// downloaded or playing.
		        		CacheState status = audioCacheService.getStatus(url);
		        		showStreamOption = status != CacheState.STREAMING && status != CacheState.DOWNLOADING && 
		        				status != CacheState.DOWNLOADED && status != CacheState.PLAYING;
		        	}
		        	if (showStreamOption)
		    			menu.add(14, info.position, 0, R.string.audio_context_menu_stream);

		    		boolean shouldOfferPlayback = (audioService != null && playlist.isSameList(audioService.getPlaylist())) &&
	        				playlist.isCurrentIndex(position);
	        		// For remote items playback state comes from the service rather than the
	        		// playlist's state used in the first branch.
	        		if (shouldOfferPlayback && audioService.isPlaying())
		    			menu.add(16, info.position, 0, R.string.audio_context_menu_pause);
	        		if (shouldOfferPlayback && (audioService.isPlaying() || audioService.isPaused())) {
		    			menu.add(17, info.position, 0, R.string.audio_context_menu_stop);
		    			if (audioService != null && audioService.getCurrentPosition() > 0) {
			    			menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
		    			}
	        		} else {
			    		int progress = audioCacheService.getProgress(item.getUri());
			    		if (progress > 0) {
			    			menu.add(18, info.position, 0, R.string.audio_context_menu_rewind);
			    		}
	        		}
		    	}
	        }

    		if (shareMenuEnabled)
    			menu.add(4, info.position, 0, R.string.audio_context_menu_share);
		}
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus playlistStatus = Podcast2446_PlaylistManager.getStatus(this);
			if (playlistStatus == PlaylistStatus.EXPANDED) 
				expandPlaylist();
			else if (playlistStatus == PlaylistStatus.SAVED)
				loadPlaylist(DateUtils.DAY_IN_MILLIS);
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		retainingConfig = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	protected void onUserLeaveHint() {
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}
	
	/**
	 * Stores the first visible row and its top edge in pixels. For example, row 12 scrolled 30
	 * pixels up is saved as listIndex 12 and listTop -30, which populateList passes to
	 * setSelectionFromTop. The playlist's playback state and current track are stored with them.
	 */
	private void saveListPosition() {
		ListView listView = getListView();
		int currentIndex = listView.getFirstVisiblePosition();
		View firstItem = listView.getChildAt(0);
		int top = firstItem == null ? 0 : firstItem.getTop();

		SharedPreferences store = getPreferences(MODE_PRIVATE);
		if (store != null) {
			SharedPreferences.Editor prefsEditor = store.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", currentIndex);
				prefsEditor.putInt("listTop", top);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlaybackState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentIndex());
				}
				prefsEditor.commit();
			}
		}
	}
	
	final ShuffleMode getShuffleMode() {
		ShuffleMode mode = ShuffleMode.SEQUENTIAL;
		if (mode == null) {
			if (playlist != null)
				mode = playlist.getShuffleMode();
			else if (audioService != null)
	     			mode = audioService.getShuffleMode();
			else
				mode = ShuffleMode.SEQUENTIAL;   			
		}
		return mode;
	}

   	/**
   	 * True when the bound service holds the same list as this screen, whatever its play state;
   	 * receivers use it to ignore broadcasts about other playlists.
   	 */
   	final boolean isPlaylistPlaying() {
		return audioService != null && playlist != null &&
		           playlist.isSameList(audioService.getPlaylist());
	}
	
	final void hideRefreshing() {
		if (refreshMenuItem != null)
			refreshMenuItem.setActionView(null);
		refreshInProgress = false;
	}
	
	/**
	 * With the refresh item present the spinner is shown at once; otherwise refreshInProgress
	 * records it for onCreateOptionsMenu.
	 */
	private void showRefreshing() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else
			refreshInProgress = true;
	}

	/**
	 * Hands a newly loaded list to the service while keeping the playing track. It returns
	 * unchanged when the service holds a different list than both the old and new ones. Otherwise
	 * it keeps the service's index if that item still matches, or searches the new list by item
	 * and then by uri; for example, two new episodes at the top move index 4 to 6. The repeat mode
	 * is copied from the service.
	 */
	static void applyPlaylist(Podcast2446 activity, Playlist newPlaylist) {
		if (activity.audioService != null && newPlaylist != null) {
			Playlist oldPlaylist = activity.audioService.getPlaylist();
			if (oldPlaylist != null) {
				if (!oldPlaylist.isIdentical(activity.playlist)) {
					if (!oldPlaylist.isSameList(newPlaylist))
						return;
					int newIndex = -1;
					int currentIndex = oldPlaylist.getCurrentIndex();
					if (currentIndex == -1 || !AudioItem.isSameTrack(oldPlaylist.getItem(currentIndex), activity.audioService.getCurrentItem())) {
						AudioItem currentItem = activity.audioService.getCurrentItem();
						if (currentItem != null) {
							newIndex = newPlaylist.indexOf(currentItem);
							if (newIndex == -1)
								newIndex = newPlaylist.indexOfUri(currentItem.getUri());
						}
					} else {
						newIndex = currentIndex;
					}
					if (newPlaylist.isValidIndex(newIndex))
						newPlaylist.setCurrentIndex(newIndex);
				}
				newPlaylist.setRepeatMode(activity.audioService.getRepeatMode());
			}
			activity.audioService.setPlaylist(newPlaylist);
			activity.audioService.setPlayerType(2);
		}
	}

	/**
	 * Static so the cache receiver can start it; the task is kept so onStop can cancel it.
	 */
	static void startCacheLoad(Podcast2446 activity) {
		activity.cacheLoadTask = new CacheLoadTask(activity);
		if (activity.cacheLoadTask != null)
			activity.cacheLoadTask.execute();
	}
	
    /**
     * Publishes the playlist through the manager before sending SAVE, because the intent carries
     * only the filename.
     */
    final void savePlaylist() {
		Intent saveIntent = new Intent("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.action.SAVE", null, this, Podcast2446_PlaylistManager.class);
		saveIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		Podcast2446_PlaylistManager.setCurrentPlaylist(playlist);
		startService(saveIntent);
    }
	
	/**
	 * Requests the player type 2 that this screen uses everywhere; the guard stops a second bind
	 * while one is pending or active.
	 */
	final void bindAudioService() {
		if (!serviceBound && !serviceBinding) {
			serviceBinding = true;
			Intent intent = new Intent("com.mivorio.dev128364.app130095.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
	}
	
	/**
	 * Sets the current index, takes the item from the adapter, which populateList must already
	 * have created, and starts the service at that index. Stored download progress of 0 or more is
	 * sent as SEEK_TO so playback resumes where it stopped. The service is bound again with the
	 * same intent if not yet bound.
	 */
	final void playTrack(int index) {
   		if (playlist != null)
			playlist.setCurrentIndex(index);
		
		AudioItem audioItem = (AudioItem)getListAdapter().getItem(index);
        if (audioItem != null && audioService != null) {
        	audioService.setPlaylist(playlist);
			audioService.setPlayerType(2);
			audioService.setAutoAdvance(true);
			
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", index);
        	if (audioCacheService != null) {
	    		int offset = audioCacheService.getProgress(audioItem.getUri());
	    		if (offset >= 0) {
	    			intent.putExtra("com.mivorio.dev128364.app130095.extra.SEEK_TO", offset);
	    		}
        	}
			startService(intent);

			// Cleared so setStatusText looks up the title view again.
			trackTitleView = null;
	
			if (!serviceBound) {
	        	serviceBinding = true;
	        	bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case 0:
			dialog = DialogFactory.create(this);
			break;
		case TRACK_INFO_DIALOG:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(android.R.string.ok, new TrackInfoOkListener(this))
					.setOnCancelListener(new TrackInfoCancelListener(this))
					.create();
			break;
		case PROGRESS_DIALOG: {
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
			break;
		}
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}   	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        switch (id) {
        case TRACK_INFO_DIALOG: {
        	if (showingTrackInfo) {
            	if (trackInfoView != null) {
            		TextView textView = (TextView)trackInfoView.findViewById(R.id.title_text);
            		if (textView != null) {
        				if (trackInfoTitle != null && trackInfoTitle.length() > 0)
        					textView.setText(trackInfoTitle);
        				else
        					textView.setText(getString(R.string.track_has_no_title));
            		}
        			View heading = trackInfoView.findViewById(R.id.artist_heading);
        			View line = trackInfoView.findViewById(R.id.artist_line);
        			textView = (TextView)trackInfoView.findViewById(R.id.artist_text);
        			if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
        				if (heading != null)
        					heading.setVisibility(View.VISIBLE);
        				if (line != null)
        					line.setVisibility(View.VISIBLE);
        				if (textView != null) {
        					textView.setText(trackInfoArtist);
        					textView.setVisibility(View.VISIBLE);
        				}
        			} else {
        				if (heading != null)
        					heading.setVisibility(View.GONE);
        				if (line != null)
        					line.setVisibility(View.GONE);
        				if (textView != null)
        					textView.setVisibility(View.GONE);
        			}
        			heading = trackInfoView.findViewById(R.id.album_heading);
        			line = trackInfoView.findViewById(R.id.album_line);
        			textView = (TextView)trackInfoView.findViewById(R.id.album_text);
        			if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
        				if (heading != null)
        					heading.setVisibility(View.VISIBLE);
        				if (line != null)
        					line.setVisibility(View.VISIBLE);
        				if (textView != null) {
        					textView.setText(trackInfoAlbum);
        					textView.setVisibility(View.VISIBLE);
        				}
        			} else {
        				if (heading != null)
        					heading.setVisibility(View.GONE);
        				if (line != null)
        					line.setVisibility(View.GONE);
        				if (textView != null)
        					textView.setVisibility(View.GONE);
        			}
        			heading = trackInfoView.findViewById(R.id.year_heading);
        			line = trackInfoView.findViewById(R.id.year_line);
        			textView = (TextView)trackInfoView.findViewById(R.id.year_text);
        			if (trackInfoYear != null && trackInfoYear.length() > 0) {
        				if (heading != null)
        					heading.setVisibility(View.VISIBLE);
        				if (line != null)
        					line.setVisibility(View.VISIBLE);
        				if (textView != null) {
        					textView.setText(trackInfoYear);
        					textView.setVisibility(View.VISIBLE);
        				}
        			} else {
        				if (heading != null)
        					heading.setVisibility(View.GONE);
        				if (line != null)
        					line.setVisibility(View.GONE);
        				if (textView != null)
        					textView.setVisibility(View.GONE);
        			}
        			heading = trackInfoView.findViewById(R.id.shoutcast_heading);
        			line = trackInfoView.findViewById(R.id.shoutcast_line);
        			textView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
        			if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
        				if (heading != null)
        					heading.setVisibility(View.VISIBLE);
        				if (line != null)
        					line.setVisibility(View.VISIBLE);
        				if (textView != null) {
        					textView.setText(trackInfoShoutcast);
        					textView.setVisibility(View.VISIBLE);
        				}
        			} else {
        				if (heading != null)
        					heading.setVisibility(View.GONE);
        				if (line != null)
        					line.setVisibility(View.GONE);
        				if (textView != null)
        					textView.setVisibility(View.GONE);
        			}
        			heading = trackInfoView.findViewById(R.id.description_heading);
        			line = trackInfoView.findViewById(R.id.description_line);
        			textView = (TextView)trackInfoView.findViewById(R.id.description_text);
        			if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
        				if (heading != null)
        					heading.setVisibility(View.VISIBLE);
        				if (line != null)
        					line.setVisibility(View.VISIBLE);
        				if (textView != null) {
        					textView.setText(trackInfoDescription);
                			textView.setVisibility(View.VISIBLE);
                    		ScrollView scrollview = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
                    		if (scrollview != null) {
                    			// Posted so the scroll runs after the dialog has laid out its new
                    			// text.
                    			scrollview.post(new ScrollToEndTask(this, scrollview));
                    		}
        				}
        			} else {
        				if (heading != null)
        					heading.setVisibility(View.GONE);
        				if (line != null)
        					line.setVisibility(View.GONE);
        				if (textView != null)
        					textView.setVisibility(View.GONE);
        			}
            	}
        	}
        	break;
        }
        case PROGRESS_DIALOG: {
    		// Live streams use a remote info task with the uri, assets an asset task with a file
    		// descriptor, and other items a file task. The task is stored in activeTask so
    		// onDestroy can cancel it. A failed asset open clears the state and posts an error
    		// task, and a null item posts a separate task.
    		AudioItem item = trackInfoItem;
    		if (item != null) {
            	if (item.getTrackType().isLiveStream()) {
            		trackInfoItem = item;
            		TrackInfoCallback callback = new TrackInfoCallback(this, item);
            		RemoteInfoTask task = new RemoteInfoTask(callback);
            		activeTask = task;
            	    task.execute(item.getUri());
            	} else {
            		trackInfoItem = item;
            		DownloadCallback callback = new DownloadCallback(this, item);
            		if (item.isAsset()) {
            			AssetLoadTask task = new AssetLoadTask(callback);
            			activeTask = task;
            			
            			try {
            				String uri = item.getUri();
            				String folder = playlist != null ? playlist.getFolder() : "";
            				// A folder "audio" and uri "ep1.mp3" give the asset path
            				// "audio/ep1.mp3"; an empty or null folder leaves the uri alone.
            				if (folder != null && !"".equals(folder))
            					uri = folder + "/" + uri;
            				AssetFileDescriptor assetFd = getAssets().openFd(uri);
            				task.execute(assetFd);
            			} catch (IOException e) {
            				e.printStackTrace();
            				activeTask = null;
    						trackInfoItem = null;
            				if (handler != null)
            					handler.post(new ErrorPostTask(this, item));
            			}
            		} else {
            			FileTask task = new FileTask(callback);
                		activeTask = task;
                	    task.execute(item.getUri());
            		}
            	}
        	} else {
        		if (handler != null)
        			handler.post(new NullItemPostTask(this));
        	}
        	break;
        }
        }
	}   	

	/**
	 * Registered only between onStart and onStop; it turns cache service broadcasts into list
	 * redraws, autoplay, toasts and the cache load.
	 */
	static class AudioCacheServiceReceiver extends BroadcastReceiver {
			final Podcast2446 activity;

			AudioCacheServiceReceiver(Podcast2446 activity) {
				this.activity = activity;
			}

			@Override
			public void onReceive(Context context, Intent inboundIntent) {
				String action = inboundIntent.getAction();
				if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();

				} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED".equals(action) || 
						"com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
					// Broadcasts for uris not in this playlist are ignored.
					String uri = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
					if (uri != null && uri.length() > 0 && activity.playlist != null) {
						int index = activity.playlist.indexOfUri(uri);

						if (index != -1) {
							boolean autoplay = inboundIntent.getBooleanExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false);
							if (autoplay) {
						        if (activity.audioService != null) {
						        	activity.audioService.setPlaylist(activity.playlist);
									activity.audioService.setPlayerType(2);
									activity.audioService.setAutoAdvance(true);
						        }

								// The play intent is sent even while the service is unbound;
								// bindAudioService afterwards makes sure the activity connects to
								// it.
								Intent intent = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, activity, AudioService.class);
								intent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", index);
								intent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
								activity.startService(intent);
								activity.bindAudioService();
							}
						}
					}

				} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED".equals(action)) {
					String uri = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
					if (uri != null && uri.length() > 0 && activity.playlist != null) {
						int index = activity.playlist.indexOfUri(uri);

						if (index != -1) {
							Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
						}
					}

				} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED".equals(action)) {
					String filename = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILENAME");
					// Only the cache file named by CACHE_FILENAME starts the load task.
					if (filename != null && filename.equals(Podcast2446.CACHE_FILENAME)) {
						Podcast2446.startCacheLoad(activity);
						BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED".equals(action)) {

				} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR".equals(action)) {
					String message = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
					if (message != null && message.length() > 0)
						Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
			}
		}

	/**
	 * Registered only between onStart and onStop; it drops every broadcast unless the service
	 * holds this screen's playlist.
	 */
	static class AudioServiceReceiver extends BroadcastReceiver {
			final Podcast2446 activity;

			AudioServiceReceiver(Podcast2446 activity) {
				this.activity = activity;
			}

			@Override
			public void onReceive(Context context, Intent inboundIntent) {
				String action = inboundIntent.getAction();
				if (activity.isPlaylistPlaying()) {
					if ("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED".equals(action)) {
						String state = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATE");
						int playerType = inboundIntent.getIntExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 0);
						BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
						if (adapter != null)
							adapter.notifyDataSetChanged();

					} else if ("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED".equals(action)) {
						// Skipped once onStop has cleared seekBar.
						if (activity.seekBar != null) {
							int position = inboundIntent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
							activity.seekBar.setProgress(position);
							Podcast2446.updateCurrentTime(activity, TimeFormatter.formatTime(position));
						}

					} else if ("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

					} else if ("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED".equals(action)) {

					} else if ("com.mivorio.dev128364.app130095.broadcast.ERROR".equals(action)) {
						// Playback errors replace the status text rather than showing a toast.
						String message = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
						if (message != null) {
							activity.setStatusText(message);
						}
					}
				}
			}
		}

	/**
	 * Registered only between onStart and onStop; it installs loaded or expanded playlists, starts
	 * an expand when nothing was loaded, and stops the spinner on expand errors.
	 */
	static class PlaylistManagerReceiver extends BroadcastReceiver {
		final Podcast2446 activity;

		PlaylistManagerReceiver(Podcast2446 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent inboundIntent) {
			String action = inboundIntent.getAction();
			if ("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// Computed before activity.playlist is replaced, because it compares the service's
				// list with the old playlist.
				boolean applyPlaylist = false;
				if (activity.audioService != null && (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSameList(activity.playlist)))
					applyPlaylist = true;
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = activity.getShuffleMode();
				Playlist loadedPlaylist = Podcast2446_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					// The loaded list's repeat mode is reset to OFF and its shuffle mode taken
					// from getShuffleMode before it reaches the service.
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					Podcast2446.applyPlaylist(activity, activity.playlist);
					activity.populateList(activity.getListView());
					// Saves the loaded list right away, so the stored file matches what is shown.
					activity.savePlaylist();		
					if (applyPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.setPlayerType(2);
					}
					activity.invalidateOptionsMenu();
				}

			} else if ("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
				activity.expandPlaylist();

			} else if ("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
				boolean applyPlaylist = false;
				if (activity.audioService != null && (activity.audioService.getPlaylist() == null
						|| activity.audioService.getPlaylist().isSameList(activity.playlist)))
					applyPlaylist = true;
				RepeatMode repeatMode = RepeatMode.OFF;
				ShuffleMode shuffleMode = activity.getShuffleMode();
				Playlist loadedPlaylist = Podcast2446_PlaylistManager.getCurrentPlaylist();
				if (loadedPlaylist != null) {
					activity.playlist = loadedPlaylist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setShuffleMode(shuffleMode);
					Podcast2446.applyPlaylist(activity, activity.playlist);
					activity.populateList(activity.getListView());
					if (applyPlaylist) {
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.setPlayerType(2);
					}
					activity.invalidateOptionsMenu();
				}
				// Runs whether or not a playlist came back, so the spinner always stops once an
				// expand finishes.
				activity.hideRefreshing();

			} else if ("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			} else if ("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.ERROR".equals(action)) {
				String statusText = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS");
				if (statusText != null) {
					// valueOf throws IllegalArgumentException for a status string that names no
					// PlaylistStatus constant.
					PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
					switch(playlistStatus) {
					case ERROR_EXPANDING:
						activity.hideRefreshing();
						break;
					default:
						break;
					}
				}

			}
		}
	}

	/**
	 * Registered in onStart for the RINGTONE_SET and ERROR actions sent by SetRingtoneService.
	 */
	static class SetRingtoneReceiver extends BroadcastReceiver {
			final Podcast2446 activity;

			SetRingtoneReceiver(Podcast2446 activity) {
				this.activity = activity;
			}

			@Override
			public void onReceive(Context context, Intent inboundIntent) {
				String action = inboundIntent.getAction();
				if ("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET".equals(action)) {

				} else if ("com.mivorio.dev128364.app130095.SetRingtoneService.ERROR".equals(action)) {

				}
			}
		}
}
