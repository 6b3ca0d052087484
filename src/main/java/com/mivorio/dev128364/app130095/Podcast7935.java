/*
 * A podcast episode list screen that lets the user play, stream, download, rewind, share, delete
 * or use an episode as a phone sound, and view its track details. In onCreate the playlist is
 * either built straight from resource arrays or, when expandable, requested from the playlist
 * manager service, whose broadcast later installs it and fills the list through updateList.
 * onStart binds the audio and audio-cache services and registers four broadcast receivers, and
 * onStop unbinds and unregisters them, so service references and receivers are live only between
 * those two calls. Commands reach the audio service as intents, while the nested receivers and the
 * menu code share the playlist, audioService and audioCacheService fields.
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
import java.util.Date;

public class Podcast7935 extends SherlockListActivity implements View.OnClickListener {
    /**
     * Gates the download entries that onCreateContextMenu offers for remote, uncached episodes.
     * Being static, one value is shared by every instance of this screen.
     */
    static boolean showDownloadOptions = true;
    
    /**
     * -1 marks a theme not yet resolved; onCreate fills it in from ActionBarHelper, and onStart
     * reapplies it to the action bar.
     */
    int themeId = -1;
    /**
     * While false, onCreateOptionsMenu removes the share action item instead of attaching a
     * ShareActionProvider to it.
     */
    private boolean shareEnabled = false;
    
    /**
     * Supplies the "list" style handed to the action bar setup in onCreate; static, so all
     * instances use the same helper.
     */
    private static StyleHelper styleHelper = new StyleHelper();
    
    /**
     * True only for an expandable playlist; it decides whether the refresh menu item is kept, and
     * it survives recreation through the instance state.
     */
    private boolean refreshActionNeeded;
    
    /**
     * Captured in onCreateOptionsMenu; showProgress and hideProgress swap its action view between
     * a spinner and nothing. It is null while the menu has not been built or the refresh item was
     * removed.
     */
    private MenuItem refreshItem;
    
    /**
     * Set when showProgress runs before the menu exists, so onCreateOptionsMenu can start the
     * spinner once refreshItem is found; saved with the instance state so a spinner survives
     * rotation.
     */
    private boolean progressPending;
    
	/**
	 * Whether the playlist comes through the playlist manager service (load, expand, save) rather
	 * than being built directly from resource arrays; it drives onRestart, onStop and the refresh
	 * item.
	 */
	private boolean playlistExpandable;
	
	/**
	 * Added to a list row position to get a playlist index. It stays 0 within this class, so row 3
	 * maps to playlist index 3.
	 */
	private int playlistOffset;

	/**
	 * Refreshed from PodcastPreferences in each onStart.
	 */
	private PlayMode playMode = PlayMode.STREAM;
    
	private ImageView backgroundImage;
	
	/**
	 * One toast is reused so a new repeat-mode message replaces the shown text instead of queueing
	 * another toast.
	 */
	private Toast toast = null;

	/**
	 * Inflated once in onCreateDialog for the track info dialog and filled with the trackInfo
	 * fields in onPrepareDialog.
	 */
	private View trackInfoView;
	
	/**
	 * Read by onPrepareDialog before filling the info view and by onSaveInstanceState before
	 * saving the scroll offset; it is also restored in onCreate.
	 */
	boolean showingTrackInfo;

	/**
	 * The item whose details are being fetched; onPrepareDialog of the wait dialog loads details
	 * for it. When it is restored in onCreate, a playlist load is requested with a zero age limit
	 * instead of one day.
	 */
	AudioItem trackInfoItem;
	
	/**
	 * The six trackInfo strings hold the fetched details; in onPrepareDialog each null or empty
	 * one hides its heading, divider and text, and all six are saved and restored across
	 * recreation.
	 */
	String trackInfoTitle;
	
	String trackInfoAlbum;
	
	String trackInfoArtist;
	
	String trackInfoYear;
	
	String trackInfoShoutcast;
	
	String trackInfoDescription;
	
	/**
	 * Vertical scroll offset of the info dialog, captured on save and reapplied by a posted scroll
	 * after the description is filled.
	 */
	int trackInfoScrollY;

    /**
     * The running metadata load started from onPrepareDialog; onDestroy cancels it so it cannot
     * report to a destroyed screen.
     */
    Cancellable pendingLoadTask;

    /**
     * Set by startCacheRefresh or by the cache LOADED broadcast, and cancelled and cleared in
     * onStop.
     */
    CacheRefreshTask cacheRefreshTask;

    CacheStore cacheStore;

    private boolean configChanging;
    
    /**
     * List scroll state restored in onRestoreInstanceState and applied once in onResume, which
     * then clears it so later resumes keep the user's current position.
     */
    private Parcelable listState;

    /**
     * Last text put in the track title view; saved with the instance state so onCreate can show it
     * again after recreation.
     */
    private String statusText;
    
	/**
	 * Marks a bind request already issued. Together with audioServiceConnected it keeps
	 * startAudioService and playTrack from binding twice, and onStop unbinds when either flag is
	 * set.
	 */
	private boolean audioServiceBinding = false;
	
	boolean audioServiceConnected = false;
	
	/**
	 * The context-menu handlers act on a ringtone, notification, alarm or share choice only when
	 * the matching flag below is true.
	 */
	private boolean canSetRingtone = false;

	private boolean canSetNotification = false;
	
	private boolean canSetAlarm = false;
	
	private boolean canShare = true;
	
	/**
	 * Null until the service connection supplies it and again after onDestroy; every use in this
	 * class checks it or goes through isPlayingPlaylist first.
	 */
	AudioService audioService;
	
	/**
	 * The four receiver fields are non-null only between their registration in onStart and their
	 * removal in onStop; the null checks in onStart keep a receiver from being registered twice.
	 */
	private AudioServiceReceiver audioServiceReceiver;
	
	private AudioCacheServiceReceiver audioCacheReceiver;
	
	private SetRingtoneReceiver ringtoneReceiver;

	/**
	 * Same pairing as the audio service flags: binding is set when bindService is called, and
	 * onStop unbinds when either this or audioCacheBound is set.
	 */
	private boolean audioCacheBinding;
	
	boolean audioCacheBound;
	
	AudioCacheService audioCacheService;
	
	private PlaylistManagerReceiver playlistReceiver;
	
	/**
	 * Package-visible so AudioServiceReceiver can move the progress bar and time label; both views
	 * are looked up lazily, and onStop clears progressBar.
	 */
	TextView timeCurrentView;
	
	SeekBar progressBar;
	
	private TextView trackTitleView;

    /**
     * Dialog ids passed to showDialog and switched on in onCreateDialog and onPrepareDialog.
     */
    private static final int DIALOG_BUSY = 0;

    static final int DIALOG_TRACK_INFO = 2;
    
	/**
	 * Context-menu group ids: onCreateContextMenu adds each entry with one of these as its group
	 * and the row position as its item id, and onContextItemSelected switches on the group to
	 * choose the action.
	 */
	private static final int GROUP_SET_AS_RINGTONE = 1;

	private static final int GROUP_SET_AS_NOTIFICATION = 2;
	
	private static final int GROUP_SET_AS_ALARM = 3;
	
	private static final int GROUP_SHARE = 4;
	
	static final int DIALOG_WAIT_FOR_TRACK_INFO = 3;

	private static final int GROUP_VIEW_TRACK_INFO = 6;
	
	private static final int GROUP_DOWNLOAD_AND_PLAY = 11;

	private static final int GROUP_DOWNLOAD_ONLY = 12;
	
	private static final int GROUP_CANCEL_DOWNLOAD = 13;
	
	private static final int GROUP_STREAM = 14;
	
	private static final int GROUP_PLAY = 15;
	
	private static final int GROUP_PAUSE = 16;

	private static final int GROUP_STOP = 17;

	private static final int GROUP_REWIND = 18;
	
	private static final int GROUP_DELETE_DOWNLOAD = 19;
	
	boolean timeHidden = false;

	/**
	 * Posts error and reset tasks from onPrepareDialog so they run on the main thread after the
	 * preparation call has returned.
	 */
	private final Handler handler = new Handler();
	
    /**
     * Filled from the default display in onCreate; -1 means it has not been read.
     */
    private int displayRotation = -1;
    
    /**
     * Both connections are kept as fields because unbindService must be given the same
     * ServiceConnection instance that was passed to bindService.
     */
    private ServiceConnection audioServiceConnection = new PlaylistServiceConnection(this);
    
    private ServiceConnection audioCacheConnection = new CacheServiceConnection(this);

    private RepeatingTask blinker = new RepeatingTask(new PodcastVisibilityToggle2(this));

	Runnable updateRunnable = new PodcastProgressTask(this);

    /**
     * Builds share text as the title, then album, artist and formatted date in parentheses, then
     * the item uri, wrapped in the listening_to string. Example: title "Ep 1", artist "Ann", no
     * album or date gives "Ep 1 (Ann) " followed by the uri. With no title only the uri is used,
     * and a null item leaves the inner text empty.
     */
    private String describeItem(AudioItem item) {
    	String text = "";
    	if (item != null) {
			String title = item.getTitle();
    		if (title != null && title.length() > 0) {
				String album = item.getAlbum();
				String artist = item.getArtist();
				String year = item.getDate();
				boolean haveAlbum = (album != null && album.length() > 0);
				boolean haveArtist = (artist != null && artist.length() > 0);
				boolean haveYear = (year != null && year.length() > 0);
				
				// Parentheses appear only when at least one detail exists; each later detail after
				// the first is preceded by ", ".
				if (haveAlbum || haveArtist || haveYear) {
					text = title + " (";
					if (haveAlbum) {
						text += album;
						if (haveArtist) {
							text += ", " + artist;
						}
						if (haveYear) {
							// The stored date string is parsed and formatted as an abbreviated
							// date using the device's locale settings.
							Date date = DateParser.parse(year);
							text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveArtist) {
						text += artist;
						if (haveYear) {
							Date date = DateParser.parse(year);
							text += ", " + DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						}
					} else if (haveYear) {
						Date date = DateParser.parse(year);
						text += DateUtils.formatDateTime(this, date.getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
					}
					text += ")";
				} else {
					text = title;
				}
				// The title is non-empty in this branch, so a space always separates the
				// description from the uri.
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
    		} else {
    			String source = item.getUri();
    			if (source != null && source.length() > 0) {
    				text = item.getUri();
    			}
    		}
    	}
		return getString(R.string.listening_to, text);    	
    }
    
    /**
     * Checks in order that external storage is mounted, a playlist exists, the index is valid, the
     * track is not a live stream and, for ringtones only, the device has a phone radio. Each
     * failure shows a long toast naming the sound type. On success SetRingtoneService is started
     * with the item, the playlist folder and the type, and its outcome is broadcast to
     * SetRingtoneReceiver.
     */
    private void setRingtone(int playlistIndex, int type) {
    	String state = Environment.getExternalStorageState();
    	if (!Environment.MEDIA_MOUNTED.equals(state)) {
    		String typeText = ringtoneTypeName(type);
    		String message = getString(R.string.unable_to_set_no_external_storage, typeText);
    		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    	} else {
    		if (playlist != null) {
    			AudioItem item = null;
    			if (playlist.isValidIndex(playlistIndex)) item = playlist.getItem(playlistIndex);
    			if (item != null) {
    				AudioSource source = item.getTrackType();
    				if (source.isLiveStream()) {
    					String typeText = ringtoneTypeName(type);
    					String message = getString(R.string.unable_to_set_live_stream, typeText);
    					Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    				} else {
    					// A device reporting PHONE_TYPE_NONE may still set notification and alarm
    					// sounds but not a ringtone; a missing telephony manager is treated as a
    					// phone.
    					TelephonyManager phone = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
    					boolean isOnRealPhoneNetwork = true;
    					if (phone != null && phone.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
    						isOnRealPhoneNetwork = false;
    					}
    					if (isOnRealPhoneNetwork || type != RingtoneManager.TYPE_RINGTONE) {
			    			Intent intent = new Intent(this, SetRingtoneService.class);
			    			intent.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.AUDIO_ITEM", item);
			    			intent.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
			    			intent.putExtra("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_TYPE", type);
			       			startService(intent);
    					} else {
    						String message = getString(R.string.unable_to_set_ringtone_on_wifi);
    						Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    					}
    				}
    			} else {
    				String message = getString(R.string.error_could_not_get_selected_item);
    				Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    			}
    		} else {
    			String message = getString(R.string.error_no_playlist);
    			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    		}
    	}
    }

    /**
     * Asks the playlist manager service to load the saved JSON copy, passing maxAgeMillis as the
     * age limit; the result comes back as one of the PlaylistManager broadcasts handled by
     * PlaylistManagerReceiver.
     */
    private void loadPlaylist(long maxAgeMillis) {
    	// Playlist not loaded - try loading
        Intent intent = new Intent("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.action.LOAD", null, this, Podcast7935_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", "Podcast7935_playlist.json");
        intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
        startService(intent);
    }

	/**
	 * When true, the next updateList with a bound service may start track 0 automatically;
	 * onCreate clears it so the first fill never autoplays.
	 */
	boolean needsListRefresh;
	
	/**
	 * Installs an EpisodeAdapter on first use, or pushes the current playlist and cache service
	 * into the existing one, then restores the row and offset stored by saveListPosition. It is
	 * called after direct building, after expanding, on load and expand broadcasts, and when
	 * expansion cannot start.
	 */
	void updateList(ListView listView) {
		if (listView != null) {
        	if (getListAdapter() == null) {
        		setListAdapter(new EpisodeAdapter(this, playlist, audioCacheService, R.layout.podcast_list_row_podcast7935));
        	} else {
				EpisodeAdapter adapter = (EpisodeAdapter)getListAdapter();
        		if (adapter != null) {
        			adapter.setPlaylist(playlist);
					if (audioCacheService != null) {
			        	adapter.setCacheStore(audioCacheService);
					}
        		}
        	}
        	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        	if (prefs != null) {
        		int index = prefs.getInt("listIndex", 0);
        		int top = prefs.getInt("listTop", 0);
            	// Restores the first visible row and its pixel offset: listIndex 5 with listTop
            	// -20 puts row 5 twenty pixels above the list's top edge.
            	getListView().setSelectionFromTop(index, top);
        	}
        	if (needsListRefresh && playlist != null && audioService != null) {
        		boolean servicePlaylistIsOurs = playlist.isSameList(audioService.getPlaylist());
        		// Autoplay starts only when the service is fully stopped, or paused while holding
        		// some other playlist, so a paused episode of this podcast is left alone.
        		if (audioService.isStopped() || (audioService.isPaused() && !servicePlaylistIsOurs)) {
        			playTrack(0);
        		}
        		needsListRefresh = false;
        	}
		}
	}

	Playlist playlist;

	/**
	 * Applies the mode to the service and the playlist, stores its enum name under
	 * PREF_REPEAT_MODE in the shared preferences file named for SoundBoardActivity, and shows the
	 * message in the reused toast. Menu callers pass null for a silent change; the button cycle in
	 * onClick passes text.
	 */
	private void setRepeatMode(RepeatMode mode, String message) {
		if (audioService != null) {
			audioService.setRepeatMode(mode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(mode);
		}
		
		SharedPreferences prefs = getSharedPreferences("com.mivorio.dev128364.app130095.SoundBoardActivity", MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(PREF_REPEAT_MODE, mode.name());
				// commit writes the preference synchronously before returning.
				editor.commit();
			}
		}
		
		if (message != null && message.length() > 0) {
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
	}

    /**
     * The title view is looked up once and cached; playTrack and onStop null the cache so the next
     * call looks it up again in the current layout.
     */
    void setTrackTitle(String text) {
    	statusText = text;
    	if (trackTitleView == null) {
    		trackTitleView = (TextView)findViewById(R.id.track_title);
    	}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
    	
    }

    // True when the cached copy of the given source exists on disk
    boolean hasCachedFile(String source) {
    	// Service and source are checked before getFilePath is called, so a null or empty source
    	// returns false without touching the file system.
    	return audioCacheService != null && source != null && source.length() > 0
    			&& new File(audioCacheService.getFilePath(source)).exists();
    }

    /**
     * A fresh task is created for each refresh; onStop cancels whichever task is stored here.
     */
    void startCacheRefresh() {
    	cacheRefreshTask = new CacheRefreshTask(this);
    	cacheRefreshTask.execute();
    }

    void setCurrentTimeText(String text) {
    	if (timeCurrentView == null) {
    		timeCurrentView = (TextView)findViewById(R.id.time_current);
    	}
    	if (timeCurrentView != null) {
    		timeCurrentView.setText(text);
    	}
    }
	
    /**
     * Marks the index current on the playlist, fetches the row's item from the adapter and, if the
     * audio service is bound, gives it this playlist, player type 2 and auto advance before
     * sending the play intent with the index. The intent is sent with startService so playback
     * continues without this screen's binding.
     */
    final void playTrack(int trackIndex) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(trackIndex);
    	}
    	AudioItem track = (AudioItem)getListAdapter().getItem(trackIndex);
    	if (track != null) {
			if (audioService != null) {
		    	audioService.setPlaylist(playlist);
				audioService.setPlayerType(2);
		    	audioService.setAutoAdvance(true);
				Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
				intent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", trackIndex);
				if (audioCacheService != null) {
					// A saved download progress lets playback resume; for example an offset of
					// 90000 is sent as SEEK_TO 90000, while a negative value sends no SEEK_TO
					// extra.
					int offset = audioCacheService.getProgress(track.getUri());
					if (offset >= 0) {
						intent.putExtra("com.mivorio.dev128364.app130095.extra.SEEK_TO", offset);
					}
				}
				startService(intent);
				trackTitleView = null;
				// Binding here uses the same play intent, guarded by the connected flag, so the
				// screen receives the service reference after playback starts.
				if (!audioServiceConnected) {
					audioServiceBinding = true;
					bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				}
			}
    	}
    }
    
    /**
     * Maps a RingtoneManager type to its localized label for toasts; any value other than
     * ringtone, notification or alarm throws IllegalArgumentException.
     */
    private String ringtoneTypeName(int type) {
    	String name = null;
    	switch (type) {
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
	 * Builds an empty template playlist with this podcast's name, owner, manual expand mode and
	 * repeat off, hands it to the manager through its static current-playlist slot, then sends
	 * EXPAND with the resource array ids, asks for a save afterwards and shows the spinner.
	 * Completion arrives as PLAYLIST_EXPANDED, or ERROR with ERROR_EXPANDING, and both hide the
	 * spinner.
	 */
	final void expandPlaylist() {
		Context context = getApplicationContext();
        Intent intent = new Intent("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.action.EXPAND", null, context, Podcast7935_PlaylistManager.class);
		Playlist tempPlaylist = new PlaylistBuilder(this)
			.setName("Podcast7935/podcast_playlist_130095_128364_7935")
			.setExpandMode(ExpandMode.MANUAL)
			.setShuffleMode(getShuffleMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwner("com.mivorio.dev128364.app130095.Podcast7935_Episode")
			.build();
		if (tempPlaylist != null) {
			// The template reaches the manager through this static slot rather than through the
			// intent extras.
			Podcast7935_PlaylistManager.setCurrentPlaylist(tempPlaylist);
	        intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILES_RES_ID", R.array.Podcast7935_track_files);
	        intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.TITLES_RES_ID", R.array.Podcast7935_track_titles);
	        intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Podcast7935_track_descriptions);
	        intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Podcast7935_track_types);
	        intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", "Podcast7935_playlist.json");
	        intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
	        startService(intent);
	        showProgress();
		} else {
			// Without a template the list is refreshed with whatever playlist is already held.
			Toast.makeText(this, R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
			updateList(getListView());
		}
    }
    
    final ShuffleMode getShuffleMode() {
    	ShuffleMode mode = ShuffleMode.SEQUENTIAL;

		if (mode == null) {
	    	if (playlist != null) {
	    		mode = playlist.getShuffleMode();
	    	} else if (audioService != null) {
	    		mode = audioService.getShuffleMode();
	    	} else {
	    		mode = ShuffleMode.SEQUENTIAL;
	    	}
		}
		return mode;
    }

	/**
	 * Preference key under which setRepeatMode stores the repeat mode name.
	 */
	final static String PREF_REPEAT_MODE = "REPEAT_MODE";
	
	/**
	 * Stores the first visible row, its top offset, the playlist's playback state and its current
	 * index in this screen's private preferences. onPause and the refresh action call it so
	 * updateList can restore the scroll position after the list is rebuilt.
	 */
	private void saveListPosition() {
    	int index = getListView().getFirstVisiblePosition();
    	View v = getListView().getChildAt(0);
    	// The top of the first child is zero or negative when that row is partly scrolled off; an
    	// empty list stores 0.
    	int top = (v == null) ? 0 : v.getTop();
    	SharedPreferences prefs = getPreferences(MODE_PRIVATE);
    	if (prefs != null) {
    		SharedPreferences.Editor editor = prefs.edit();
    		if (editor != null) {
	    		editor.putInt("listIndex", index);
	    		editor.putInt("listTop", top);
    			if (playlist != null) {
		    		editor.putString("playerState", playlist.getPlaybackState().name());
	    			editor.putInt("currentTrack", playlist.getCurrentIndex());
    			}
	    		editor.commit();
    		}
    	}		
	}

	/**
	 * True only when the service is bound and holds the same list as this screen; prev, next and
	 * AudioServiceReceiver use it to choose between commanding the service and changing local
	 * state.
	 */
	final boolean isPlayingPlaylist() {
		return (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()));
	}
	
    /**
     * Prefers what the service is playing: its now-playing text, unless it is the no_track
     * placeholder, followed by the current item's uri. Otherwise it describes the playlist's
     * current item, and as a last resort names the app's title. Example: active service with text
     * "Ep 2" yields listening_to("Ep 2"), a space and the uri.
     */
    private Intent createShareIntent() {
		String text = "";
		if (audioService != null && audioService.isActive()) {
			String title = audioService.getNowPlayingText();
			if (title != null && title.length() > 0 && !title.equals(getString(R.string.no_track))) {
				text = getString(R.string.listening_to, title);
			}
			AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (text.length() > 0) {
					text += " ";
				}
				text += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentIndex() != -1) {
			text = describeItem(playlist.getCurrentItem());
		}
		if (text.length() == 0) {
			text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
    }
    
    /**
     * Before the options menu exists refreshItem is null, so the request is deferred through
     * progressPending until onCreateOptionsMenu runs.
     */
    private void showProgress() {
    	if (refreshItem != null) {
	        refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	        progressPending = false;
    	} else {
    		progressPending = true;
    	}
    }
    
    /**
     * The pending flag is cleared even without a menu item, so a deferred spinner cannot start
     * after the work has finished.
     */
    final void hideProgress() {
    	if (refreshItem != null) {
	    	refreshItem.setActionView(null);
    	}
    	progressPending = false;
    }
    
    /**
     * Publishes the playlist through the manager's static slot, then asks for a save to the same
     * JSON file that loadPlaylist reads.
     */
    final void savePlaylist() {
        Intent intent = new Intent("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.action.SAVE", null, this, Podcast7935_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", "Podcast7935_playlist.json");
        Podcast7935_PlaylistManager.setCurrentPlaylist(playlist);
        startService(intent);
    }
    
    /**
     * Only binds, with BIND_AUTO_CREATE creating the service if needed; both flags are checked so
     * repeated onStart calls or cache autoplay do not stack up bindings.
     */
    final void startAudioService() {
		if (!audioServiceConnected && !audioServiceBinding) {
			audioServiceBinding = true;
			Intent intent = new Intent("com.mivorio.dev128364.app130095.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
			bindService(intent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
        super.onBackPressed();
	}
	
	/**
	 * Handles the transport buttons. Play uses the playlist's current index, or 0 without a
	 * playlist. Prev and next command the service when it plays this list; otherwise they only
	 * move the playlist's current index and redraw the rows, or toast when no playlist exists.
	 */
	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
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
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.previous();
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
		    			String message = getString(R.string.error_no_playlist);
		    			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlayingPlaylist()) {
					Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
					startService(intent);
				} else {
					if (playlist != null) {
						playlist.next(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
		    			String message = getString(R.string.error_no_playlist);
		    			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				ShuffleMode mode = getShuffleMode();
				String newModeText = null;
				if (mode == ShuffleMode.SEQUENTIAL) {
					mode = ShuffleMode.SHUFFLE;
					newModeText = getString(R.string.audio_shuffle_is_on);
				} else {
					mode = ShuffleMode.SEQUENTIAL;
					newModeText = getString(R.string.audio_shuffle_is_off);
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The repeat button cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF,
				// starting from the service's mode, or OFF while unbound; each step shows its
				// message.
				RepeatMode repeatMode = audioService != null ? audioService.getRepeatMode() : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					repeatMode = RepeatMode.ONE_TRACK;
					setRepeatMode(repeatMode, getString(R.string.repeating_current_song));
					break;
				case ONE_TRACK:
					repeatMode = RepeatMode.ALL_TRACKS;
					setRepeatMode(repeatMode, getString(R.string.repeating_all_songs));
					break;
				case ALL_TRACKS:
					repeatMode = RepeatMode.OFF;
					setRepeatMode(repeatMode, getString(R.string.repeat_is_off));
					break;
				}
			}
		}
	}
	
	/**
	 * The item id carries the row position set in onCreateContextMenu, so adding playlistOffset
	 * gives the playlist index; the group id picks the action, and groups not listed here go to
	 * the default handling.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled = false;
		int position = item.getItemId();
		// INVALID_POSITION is -1, which no row position uses, so such an item is passed to the
		// default handling unchanged.
		if (position != ListView.INVALID_POSITION) {
			handled = true;
			int index = item.getItemId() + playlistOffset;
			switch (item.getGroupId()) {
	        case GROUP_SET_AS_RINGTONE:
	        	if (canSetRingtone) {
	        		setRingtone(index, RingtoneManager.TYPE_RINGTONE);
	        	}
	            break;
	        case GROUP_SET_AS_NOTIFICATION:
	        	if (canSetNotification) {
	        		setRingtone(index, RingtoneManager.TYPE_NOTIFICATION);
	        	}
	            break;
	        case GROUP_SET_AS_ALARM:
	        	if (canSetAlarm) {
	            	setRingtone(index, RingtoneManager.TYPE_ALARM);
	        	}
	            break;
	        // Shares the selected row rather than the playing track, falling back to the app title
	        // when the description is empty.
	        case GROUP_SHARE:
				if (canShare) {
					Intent intent = null;
					String text = "";
					if (playlist != null) {
						AudioItem selectedItem = playlist.getItem(index);
						if (selectedItem != null) {
							text = describeItem(selectedItem);
							if (text.length() == 0) {
								text = getString(R.string.listening_to, ActionBarHelper.getTitle(this, themeId));
							}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, text);
						} else {
		        			String message = getString(R.string.error_could_not_get_selected_item);
		        			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
						}
					} else {
	        			String message = getString(R.string.error_no_playlist);
	        			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}	        	

	        	break;
			// Only records the item and shows the wait dialog; onPrepareDialog for that dialog
			// starts the actual details load.
			case GROUP_VIEW_TRACK_INFO:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						AudioSource source = selectedItem.getTrackType();
						source.isLiveStream();
						trackInfoItem = selectedItem;
						showDialog(DIALOG_WAIT_FOR_TRACK_INFO);
					}
				}
				break;
			// Offered only for remote, non-live items. With the cache service bound the download
			// is queued directly; otherwise a DOWNLOAD intent starts the service. It differs from
			// download-only in passing true where that case passes false, and AUTOPLAY true, which
			// AudioCacheServiceReceiver later uses to start playback.
			case GROUP_DOWNLOAD_AND_PLAY: {
				if (playlist != null) {
	    			AudioItem selectedItem = playlist.getItem(index);
	       			if (selectedItem != null && selectedItem.isRemote()) {
	       				AudioSource source = selectedItem.getTrackType();
	       				if (!source.isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.queueDownload(selectedItem.getUri(), false, true);
							} else {
								Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", true);
								startService(intent);
							}
	       				}
	       			}
				}
				break;
			}
			case GROUP_DOWNLOAD_ONLY: {
				if (playlist != null) {
	    			AudioItem selectedItem = playlist.getItem(index);
	       			if (selectedItem != null && selectedItem.isRemote()) {
	       				AudioSource source = selectedItem.getTrackType();
	       				if (!source.isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.queueDownload(selectedItem.getUri(), false, false);
							} else {
								Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD", null, getApplicationContext(), AudioCacheService.class);
								intent.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", selectedItem.getUri());
								intent.putExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false);
								startService(intent);
							}
	       				}
	       			}
				}
				break;
			}
			case GROUP_CANCEL_DOWNLOAD: {
				// Cancelling needs the bound cache service; without it the choice does nothing.
				if (playlist != null && audioCacheService != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						audioCacheService.cancelDownload(selectedItem.getUri());
					}
				}
				break;
			}
			case GROUP_STREAM:
				playTrack(index);
				break;
			case GROUP_PLAY:
				playTrack(index);
				break;
			// Pause and stop act only on the row that is the service's current track on this
			// playlist; choices on any other row are ignored.
			case GROUP_PAUSE:
				if (audioService != null) {
					boolean isPlayingPlaylist = playlist != null && playlist.isSameList(audioService.getPlaylist());
					if (isPlayingPlaylist && playlist.isCurrentIndex(index)) {
		                audioService.setPlayerType(2);
		                audioService.setAutoAdvance(true);
						Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			case GROUP_STOP:
				if (audioService != null) {
					boolean isPlayingPlaylist = playlist != null && playlist.isSameList(audioService.getPlaylist());
					if (isPlayingPlaylist && playlist.isCurrentIndex(index)) {
		                audioService.setPlayerType(2);
		                audioService.setAutoAdvance(true);
						Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
						startService(intent);
					}
				}
				break;
			// For the playing row the service seeks to 0 and the saved progress is reset; for any
			// other row only the saved progress is reset, which needs the cache service. The rows
			// are redrawn only when something was reset.
			case GROUP_REWIND:
				if (audioService != null) {
					boolean rewound = false;
					if (playlist != null) {
						boolean isPlayingPlaylist = playlist.isSameList(audioService.getPlaylist());
						if (isPlayingPlaylist && playlist.isCurrentIndex(index)) {
			                audioService.setPlayerType(2);
			                audioService.setAutoAdvance(true);
			                audioService.seekTo(0);
		            		if (audioCacheService != null) {
		            			audioCacheService.setProgress(playlist.getItemUri(index), 0);
		            		}
		            		rewound = true;
						} else {
							if (audioCacheService != null) {
		            			audioCacheService.setProgress(playlist.getItemUri(index), 0);
		            			rewound = true;
							}
						}
					}
					if (rewound) {
						BaseAdapter adapter = (BaseAdapter)getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			// Deletes directly through the bound cache service, or by starting it with a DELETE
			// intent; the DELETED broadcast later shows a toast.
			case GROUP_DELETE_DOWNLOAD:
				if (playlist != null) {
					AudioItem selectedItem = playlist.getItem(index);
					if (selectedItem != null) {
						if (audioCacheService != null) {
							audioCacheService.deleteAudio(selectedItem.getUri());
						} else {
							Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.DELETE", null, getApplicationContext(), AudioCacheService.class);
							intent.putExtra("com.mivorio.dev128364.app130095.extra.FROM_URI", selectedItem.getUri());
							startService(intent);
						}
					}
				}
				break;
			default:
				handled = super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}
		return handled;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    	setContentView(R.layout.audio_list);

    	// Keeps a theme id that is already set and resolves it only once.
    	if (themeId == -1) {
    		themeId = ActionBarHelper.getThemeId(this);
    	}

    	ActionBar bar = getSupportActionBar();
    	if (bar != null) {
			ActionBarHelper.setupActionBar(bar, false, styleHelper.getStyle(this, "list"));
    		ActionBarHelper.applyTheme(this, bar, themeId);
    	}

    	ListView listView = getListView();
    	registerForContextMenu(listView);
        
		backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	ImageLoader2.loadImage(backgroundImage, getResources(), R.drawable.podcast7935_background_image);
		}

		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			// ARGB colour with alpha 0x7F, about half opacity, laying a dark grey wash over the
			// background image.
			frosting.setBackgroundColor(0x7F333333);
		}
		
    	// Restores the track info fields, status text and menu flags written by
    	// onSaveInstanceState under the same keys.
    	if (savedInstanceState != null) {
    		showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
    		trackInfoItem = (AudioItem)savedInstanceState.getParcelable("GettingTrackInfo");
    		trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
    		trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
    		trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
    		trackInfoYear = savedInstanceState.getString("TrackInfoYear");
    		trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
    		trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
    		trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
    		statusText = savedInstanceState.getString("StatusText");
    		if (statusText != null) {
    			setTrackTitle(statusText);
    		}
    		progressPending = savedInstanceState.getBoolean("StartProgressWhenActionReady");
    		refreshActionNeeded = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    	}
    	needsListRefresh = false;

    	// If the manager is not already loading, expandable podcasts request a saved copy, and
    	// others build the playlist from resource arrays and fill the list at once. If a load is
    	// already running, as after a rotation, no second request is made; only expandability is
    	// recomputed on a fresh start, and the spinner is shown while an expansion is in progress.
    	if (!Podcast7935_PlaylistManager.isBusyLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7935_track_types, R.array.Podcast7935_track_files);
			if (playlistExpandable) {
				refreshActionNeeded = true;
				// 24 * 60 * 60000 = 86,400,000 ms, one day; the L suffix makes the product a long.
				long maxAgeMillis = 24 * 60 * 60000L;
				if (showingTrackInfo || trackInfoItem != null) {
					maxAgeMillis = 0;
				}
				loadPlaylist(maxAgeMillis);
			} else {
				playlist = new PlaylistBuilder(this)
	    			.setName("Podcast7935/podcast_playlist_130095_128364_7935")
	    			.addTracks(this, R.array.Podcast7935_track_files, R.array.Podcast7935_track_titles, R.array.Podcast7935_track_descriptions, R.array.Podcast7935_track_types)
	    			.setExpandMode(ExpandMode.MANUAL)
	    			.setShuffleMode(getShuffleMode())
	    			.setRepeatMode(RepeatMode.OFF)
	    			.setOwner("com.mivorio.dev128364.app130095.Podcast7935_Episode")
	    			.build();
				updateList(listView);
			}
		} else {
	    	if (savedInstanceState == null) {
	    		playlistExpandable = Playlist.isExpandable(this, R.array.Podcast7935_track_types, R.array.Podcast7935_track_files);
	    		refreshActionNeeded = playlistExpandable;
	    	}
			if (Podcast7935_PlaylistManager.isExpanding(this)) {
				showProgress();
			}
		}
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		ActivityTracker.setupAds(this, (LinearLayout)findViewById(R.id.contentLayout), AdPosition.NONE, false);
		
		AnalyticsHelper.trackActivity(this);
		
		// Stores the current rotation constant from the default display.
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		if (display != null) {
			displayRotation = display.getRotation();
		}
    }

    /**
     * Builds the row's menu with the row position as every item id. A remote, non-local, uncached
     * item gets download, cancel, stream, pause, stop and rewind entries by cache state; any other
     * item gets play, pause, stop, rewind and delete by playback state. Without a bound cache
     * service only the header and share appear.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View menuView, ContextMenu.ContextMenuInfo menuInfo) {
    	super.onCreateContextMenu(menu, menuView, menuInfo);
    	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    	int index = info.position + playlistOffset;
    	if (playlist != null && playlist.isValidIndex(index)) {
	    	AudioItem selectedItem = playlist.getItem(index);
	    	if (selectedItem != null) {
	        	menu.setHeaderTitle(selectedItem.getTitle());
	    	} else {
	        	menu.setHeaderTitle(R.string.audio_context_menu_title);
	    	}
	    	if (audioCacheService != null) {
	    		if (selectedItem != null && selectedItem.isRemote() && !selectedItem.isLocalFile() && !audioCacheService.isCached(selectedItem.getUri())) {
	    			String cacheUri;
	    			CacheState state;
	    			if (showDownloadOptions) {
		    			cacheUri = selectedItem.getUri();
		    			state = audioCacheService != null ? audioCacheService.getStatus(cacheUri) : null;
		    			boolean allowNewDownload = audioCacheService != null;
		    			// A new download is offered only when the item is not queued, downloading,
		    			// downloaded or playing; download-and-play is also withheld while the item
		    			// is streaming.
		    			if (state == CacheState.QUEUED || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED || state == CacheState.PLAYING) {
		    				allowNewDownload = false;
		    			}
		    			if (allowNewDownload) {
			    			cacheUri = selectedItem.getUri();
			    			state = audioCacheService.getStatus(cacheUri);
			    			if (state != CacheState.STREAMING) {
				    			menu.add(GROUP_DOWNLOAD_AND_PLAY, info.position, 0, R.string.audio_context_menu_download_and_play);
			    			}
						
			    			menu.add(GROUP_DOWNLOAD_ONLY, info.position, 0, R.string.audio_context_menu_download);
		    			}
	    			}

	    			cacheUri = selectedItem.getUri();
	    			boolean canCancel = audioCacheService != null && audioCacheService.getStatus(cacheUri) == CacheState.DOWNLOADING;
	    			if (canCancel) {
	    				menu.add(GROUP_CANCEL_DOWNLOAD, info.position, 0, R.string.audio_context_menu_cancel_download);
	    			}
	    			cacheUri = selectedItem.getUri();
	    			state = audioCacheService != null ? audioCacheService.getStatus(cacheUri) : null;
	    			boolean allowStart = audioCacheService != null;
	    			// Streaming stays available for a queued item but not for one already
	    			// streaming, downloading, downloaded or playing.
	    			if (state == CacheState.STREAMING || state == CacheState.DOWNLOADING || state == CacheState.DOWNLOADED || state == CacheState.PLAYING) {
	    				allowStart = false;
	    			}
	    			if (allowStart) {
						menu.add(GROUP_STREAM, info.position, 0, R.string.audio_context_menu_stream);
	    			}
	    			boolean isPlayingPlaylist = audioService != null && playlist.isSameList(audioService.getPlaylist());
	    			boolean isCurrentTrack = isPlayingPlaylist && playlist.isCurrentIndex(index);
	    			// For the service's current track, pause needs active playback and stop needs
	    			// playing or paused; rewind needs a service position above 0. Other rows get
	    			// rewind only when the cache holds saved progress above 0.
	    			if (isCurrentTrack && audioService.isPlaying()) {
	    				menu.add(GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
	    			}
	    			if (isCurrentTrack && (audioService.isPlaying() || audioService.isPaused())) {
	    				menu.add(GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
	    				if (audioService != null && audioService.getCurrentPosition() > 0) {
	    					menu.add(GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
	    				}
	    			} else {
	    				int offset = audioCacheService.getProgress(selectedItem.getUri());
	    				if (offset > 0) {
	    	    			menu.add(GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
	    				}
	    			}
	    		} else {
					// This branch uses the playlist's stored playback state instead of the service
					// flags: Play unless the row is current and Playing, Pause while Playing or
					// Preparing, Stop unless Stopped, and Delete when a cached copy exists.
					boolean isPlayingPlaylist = audioService != null && playlist.isSameList(audioService.getPlaylist());
					boolean isCurrentTrack = isPlayingPlaylist && playlist.isCurrentIndex(index);
	    			PlaybackState state = playlist.getPlaybackState();
					if (!isCurrentTrack || state != PlaybackState.Playing) {
						menu.add(GROUP_PLAY, info.position, 0, R.string.audio_context_menu_play);
					}
	    			if (isCurrentTrack) {
						if (state == PlaybackState.Playing || state == PlaybackState.Preparing) {
							menu.add(GROUP_PAUSE, info.position, 0, R.string.audio_context_menu_pause);
						}
						if (state != PlaybackState.Stopped) {
							menu.add(GROUP_STOP, info.position, 0, R.string.audio_context_menu_stop);
						}
	    				if (audioService != null && audioService.getCurrentPosition() > 0) {
	    					menu.add(GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
	    				}
	    			} else {
	    				int offset = audioCacheService.getProgress(selectedItem.getUri());
	    				if (offset > 0) {
	    	    			menu.add(GROUP_REWIND, info.position, 0, R.string.audio_context_menu_rewind);
	    				}
	    			}
	    			if (selectedItem != null && audioCacheService.isCached(selectedItem.getUri())) {
						menu.add(GROUP_DELETE_DOWNLOAD, info.position, 0, R.string.audio_context_menu_delete);
	    			}
	    		}
	    	}
	    	if (canShare) {
	        	menu.add(GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
	    	}
        }
    }
    
    /**
     * Managed dialogs are created once per id and reused, while onPrepareDialog runs before each
     * showing, so per-track content and the details load live there.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
        case DIALOG_BUSY:
        	dialog = DialogFactory.create(this);
        	break;
        case DIALOG_TRACK_INFO:
			trackInfoView = LayoutInflater.from(this).inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
				.setOnCancelListener(new DismissOnCancelListener(this))
				.create();
        	break;
    	case DIALOG_WAIT_FOR_TRACK_INFO:
    		{
    			ProgressDialog progressDialog = new ProgressDialog(this);
    			dialog = progressDialog;
    			progressDialog.setMessage(getString(R.string.getting_track_info));
    			progressDialog.setIndeterminate(true);
    			// Cancelling the wait dialog hands control to CancelLoadListener.
    			progressDialog.setOnCancelListener(new CancelLoadListener(this));
    			break;
    		}
        default :
        	dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Attaches a share provider with its own history file when sharing is enabled, adds the common
     * menu, and keeps the refresh item only when refreshActionNeeded. A spinner deferred through
     * progressPending starts here, once refreshItem exists.
     */
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getSupportMenuInflater();
    	inflater.inflate(R.menu.podcast_list_options_menu, menu);
    	if (shareEnabled) {
    		MenuItem item = menu.findItem(R.id.share);
    		if (item != null) {
    			ShareActionProvider provider = (ShareActionProvider)item.getActionProvider();
    			if (provider != null) {
    		    	provider.setShareHistoryFileName("share_history.xml");
    		    	provider.setShareIntent(createShareIntent());
    			}
    		}
    	} else {
    		menu.removeItem(R.id.share);
    	}
		ActionBarHelper.inflateCommonMenu(inflater, menu, true);
		
    	if (refreshActionNeeded) {
    		refreshItem = menu.findItem(R.id.refresh);
    		if (progressPending) {
    			showProgress();
    		}
    	} else {
    		refreshItem = null;
    		menu.removeItem(R.id.refresh);
    	}
    	return super.onCreateOptionsMenu(menu);
    }

    /**
     * Cancels any running details load and drops references; clearing the background image's
     * drawables releases the loaded bitmap along with the view.
     */
    @Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);	
		super.onDestroy();
    	if (pendingLoadTask != null) {
    		pendingLoadTask.cancel(true);
    		pendingLoadTask = null;
    	}
    	trackInfoItem = null;
    	audioService = null;
    	if (backgroundImage != null) {
        	backgroundImage.setImageDrawable(null);
        	backgroundImage.setBackgroundDrawable(null);
        	backgroundImage = null;
    	}
	}

	/**
	 * Opens the episode screen for the tapped index with CLEAR_TOP, handing the playlist through
	 * the manager's static slot; the launch is routed through ActivityTracker.start.
	 */
	@Override
    protected void onListItemClick(ListView listView, View view, int position, long id) {
		int index = position + playlistOffset;

		if (index >= 0) {
			Intent intent = new Intent(this, Podcast7935_Episode.class);
    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		intent.putExtra("TRACK_INDEX", index);
			Podcast7935_PlaylistManager.setCurrentPlaylist(playlist);
        	ActivityTracker.start(this, new StartActivityRunnable(this, intent));
        }
		super.onListItemClick(listView, view, position, id);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
        switch (item.getItemId()) {
        case R.id.stop:
			if (audioService != null) {
				Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
				startService(intent);
			}
			handled = true;
        	break;
        case R.id.preferences: {
    		Intent settingsActivity = new Intent(this, PodcastPreferences.class);
    		startActivity(settingsActivity);
        	handled = true;
        	break;
        }
        // The list position is saved first so updateList can restore it when the expanded playlist
        // arrives.
        case R.id.refresh:
        	saveListPosition();
        	expandPlaylist();
        	handled = true;
        	break;
        case R.id.share: {
        	Intent intent = createShareIntent();
        	startActivity(intent);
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

        // The repeat items are handled only when a playlist exists, and change the mode silently,
        // without a toast.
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
        
        // Opens the episode screen only when the service plays this list and it has a current
        // index; otherwise a toast explains. Either way the item counts as handled.
        case R.id.goto_current_track: {
			boolean isPlaying = (playlist != null && audioService != null &&
				playlist.isSameList(audioService.getPlaylist()));
			int trackIndex = (playlist != null ? playlist.getCurrentIndex() : -1);
			if (isPlaying && trackIndex != -1) {
				Intent intent = new Intent(this, Podcast7935_Episode.class);
	    		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    		intent.putExtra("TRACK_INDEX", trackIndex);
				Podcast7935_PlaylistManager.setCurrentPlaylist(playlist);
				startActivity(intent);
			} else {
				Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
			}
			handled = true;
			break;
		}
       	}
        // Unhandled items go to ActionBarHelper first and then to the default implementation.
        if (!handled) {
        	handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
	protected void onPause() {
		ActivityTracker.onPause(this);
    	super.onPause();
    	// Saving on every pause lets updateList put the user back on the same row when the list is
    	// rebuilt.
    	saveListPosition();
		configChanging = false;
	}
	
	/**
	 * For the info dialog, fills the title and shows or hides the artist, album, year, shoutcast
	 * and description sections. For the wait dialog, starts the load that fills those fields: live
	 * streams use RemoteInfoTask on the uri, assets use AssetLoadTask on an opened descriptor, and
	 * other items use FileTask on the uri.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == DIALOG_TRACK_INFO) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					String title = null;
					// An empty or missing title is replaced by the track_has_no_title text, so the
					// title row is never blank.
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						title = trackInfoTitle;
					} else {
						title = getString(R.string.track_has_no_title);
					}
					text.setText(title);
				}

				// Each of the five sections follows the same pattern: heading, divider and text
				// are all visible when the value is non-empty, and all gone otherwise.
				View header = trackInfoView.findViewById(R.id.artist_heading);
				View divider = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.album_heading);
				divider = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.year_heading);
				divider = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.shoutcast_heading);
				divider = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}

				header = trackInfoView.findViewById(R.id.description_heading);
				divider = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (header != null) {
						header.setVisibility(View.VISIBLE);
					}
					if (divider != null) {
						divider.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);

				        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
				        if (scrollView != null) {
					        // The scroll is posted so it runs after the new description has been
					        // laid out; a scroll before layout has no content height to move
					        // within.
					        scrollView.post(new Runnable() { 
				                @Override
                                public void run() { 
				                        ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
				    			        if (scrollView != null) {
				    			        	scrollView.scrollTo(0, trackInfoScrollY);
				    			        }
				                } 
					        }); 
				        }

						
					}
				} else {
					if (header != null) {
						header.setVisibility(View.GONE);
					}
					if (divider != null) {
						divider.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_WAIT_FOR_TRACK_INFO) {
			AudioItem selectedItem = trackInfoItem;
			if (selectedItem != null) {
				AudioSource source = selectedItem.getTrackType();
				if (source.isLiveStream()) {
					trackInfoItem = selectedItem;
					MetadataResultCallback callback = new MetadataResultCallback(this, selectedItem);
					RemoteInfoTask task = new RemoteInfoTask(callback);
	            	pendingLoadTask = task;
	            	String fileName = selectedItem.getUri();
	                task.execute(new String[] { fileName });
				} else {
					trackInfoItem = selectedItem;
					TrackDetailsCallback callback = new TrackDetailsCallback(this, selectedItem);
					if (selectedItem.isAsset()) {
						AssetLoadTask task = new AssetLoadTask(callback);
		            	pendingLoadTask = task;
		            	try {
			    			String trackPath = selectedItem.getUri();
			    			// Asset paths are joined to the playlist folder: folder "audio" and
			    			// track "ep1.mp3" open "audio/ep1.mp3"; a null or empty folder uses
			    			// the track path as given.
			    			String folderPath = playlist != null ? playlist.getFolder() : "";
			    			String path = null;
			    			if (folderPath == null || "".equals(folderPath)) {
			    				path = trackPath;
			    			} else {
			    				path = folderPath + "/" + trackPath;
			    			}
			    			// openFd throws IOException when the asset is missing or cannot be
			    			// opened as a descriptor, for example when it is stored compressed.
			    			AssetFileDescriptor afd = getAssets().openFd(path);
		                    task.execute(new AssetFileDescriptor[] { afd });
		            	} catch (IOException e) {
		            		e.printStackTrace();
			            	pendingLoadTask = null;
			            	trackInfoItem = null;
							// The reset is posted rather than run inline, so it happens after
							// onPrepareDialog returns; pendingLoadTask and trackInfoItem are
							// cleared first.
							if (handler != null) {
								handler.post(new DialogResetTask(this, selectedItem));
							}
		                }
					} else {
						FileTask task = new FileTask(callback);
		            	pendingLoadTask = task;
		                task.execute(new String[] { selectedItem.getUri() });
					}
				}
			} else {
				if (handler != null) {
					// Reached when no item was recorded, as when the wait dialog is shown again
					// without a pending request.
					handler.post(new TrackInfoErrorTask(this));
				}
			}
		}
	}

	/**
	 * The go-to-current-track item is visible only when the service holds this list and a current
	 * index exists, the same test its handler applies.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		boolean handled = false;
		MenuItem gotoMenuItem = menu.findItem(R.id.goto_current_track);
		if (gotoMenuItem != null) {
			if (playlist != null && audioService != null) {
				boolean isPlaying = playlist.isSameList(audioService.getPlaylist());
				int trackIndex = playlist.getCurrentIndex();
				if (isPlaying && trackIndex != -1) {
					gotoMenuItem.setVisible(true);
				} else {
					gotoMenuItem.setVisible(false);
				}
			} else {
				gotoMenuItem.setVisible(false);
			}
		}
		return super.onPrepareOptionsMenu(menu);
	}

    /**
     * For expandable playlists the manager's stored status decides the action: EXPANDED triggers a
     * new expansion, SAVED reloads with a one-day age limit, and any other status does nothing.
     */
    @Override
	protected void onRestart() {
		super.onRestart();
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Podcast7935_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				long maxAgeMillis = 24 * 60 * 60000L;
				loadPlaylist(maxAgeMillis);
			}
		}
	}
    
	@Override
    protected void onRestoreInstanceState(Bundle savedState) {
        super.onRestoreInstanceState(savedState);
        listState = savedState.getParcelable("listState");
    }
    
    @Override
	protected void onResume() {
    	super.onResume();
        if (listState != null) {
            // Applied once and cleared, so only the first resume after recreation restores the
            // saved scroll state.
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }
        ActivityTracker.onResume(this);
    }
    
    @Override
    public Object onRetainNonConfigurationInstance() {
    	// Marks a configuration change in progress; onPause resets it.
    	configChanging = true;
    	return super.onRetainNonConfigurationInstance();
    }

    /**
     * Saves the list state, the track info fields, the info scroll offset when the dialog is
     * showing, the spinner and refresh flags, expandability and the status text under the keys
     * onCreate reads.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);
        if (trackInfoItem != null) {
        	outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
	    		trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
    	outState.putString("TrackInfoAlbum", trackInfoAlbum);
    	outState.putString("TrackInfoArtist", trackInfoArtist);
    	outState.putString("TrackInfoYear", trackInfoYear);
    	outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    	outState.putString("TrackInfoDescription", trackInfoDescription);
    	outState.putBoolean("StartProgressWhenActionReady", progressPending);
    	outState.putBoolean("NeedRefreshAction", refreshActionNeeded);
       	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
       	outState.putString("StatusText", statusText);
    }    
    
    /**
     * Resolves the play mode, binds the audio and cache services, and registers receivers for
     * cache, audio service, ringtone and playlist manager broadcasts. Each step is guarded so it
     * happens once per start, and onStop undoes every one.
     */
    @Override
	protected void onStart() {
		super.onStart();

		ActivityTracker.onStart(this);		

    	ActionBarHelper.updateTheme(getSupportActionBar(), themeId);

		playMode = PodcastPreferences.getDefaultPlayMode(this);
		
		startAudioService();
		
		if (!audioCacheBound && !audioCacheBinding) {
			audioCacheBinding = true;
			Intent intent = new Intent("com.mivorio.dev128364.app130095.AudioCache.action.START", null, this, AudioCacheService.class);
			bindService(intent, audioCacheConnection, Context.BIND_AUTO_CREATE);
		}
		
		if (audioCacheReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED");
			
			filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE");
			
			filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE");
			
			filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED");
			
			filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED");
			
			filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED");
			
			filter.addAction("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR");
			
			// Registered with CATEGORY_DEFAULT, so incoming broadcasts must match this category as
			// well as one of the actions.
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioCacheReceiver = new AudioCacheServiceReceiver(this);
			if (audioCacheReceiver != null) {
				registerReceiver(audioCacheReceiver, filter);
			}
		}
		
		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED");
			
			filter.addAction("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED");
			
			filter.addAction("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED");
			
			filter.addAction("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED");
			
			filter.addAction("com.mivorio.dev128364.app130095.broadcast.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			audioServiceReceiver = new AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}
		
		if (ringtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET");
			
			filter.addAction("com.mivorio.dev128364.app130095.SetRingtoneService.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			ringtoneReceiver = new SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, filter);
			}
		}
		
		if (playlistReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_LOADED");
			
			filter.addAction("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			
			filter.addAction("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_SAVED");
			
			filter.addAction("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			
			filter.addAction("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.ERROR");
			
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			
			playlistReceiver = new PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, filter);
			}
		}
	}

	/**
	 * Saves an expandable playlist unless the manager is already saving, cancels the cache
	 * refresh, and unbinds both services. The adapter drops its cache store before the cache
	 * service is unbound, so no row uses it afterwards. All four receivers are removed, cached
	 * views cleared and the spinner hidden.
	 */
	@Override
	protected void onStop() {
    	super.onStop();
    	
    	if (playlistExpandable) {
    		if (!Podcast7935_PlaylistManager.isBusySaving(this)) {
            	savePlaylist();
    		}
    	}
    	
		if (cacheRefreshTask != null) {
			cacheRefreshTask.cancel(true);
			cacheRefreshTask = null;
		}


		// A binding still in progress is unbound as well, because the earlier bindService call
		// must be matched even if the connection never completed.
		if (audioServiceConnected || audioServiceBinding) {
			unbindService(audioServiceConnection);
			audioServiceConnected = false;
			audioServiceBinding = false;
		}

    	EpisodeAdapter adapter = (EpisodeAdapter)getListAdapter();
    	if (adapter != null) {
    		adapter.setCacheStore(null);
    	}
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

		trackTitleView = null;
		progressBar = null;
		hideProgress();

		ActivityTracker.onStop(this);
	}
    
    @Override
	protected void onUserLeaveHint() {
    }

	/**
	 * Reacts to cache service broadcasts: status changes redraw the rows, a finished or already
	 * cached download with AUTOPLAY plays that episode when its uri is in this playlist, deletion
	 * of one of its files shows a toast, loading this screen's cache file starts a refresh, and
	 * errors show their message.
	 */
	static class AudioCacheServiceReceiver extends BroadcastReceiver {

		final Podcast7935 activity;

		AudioCacheServiceReceiver(Podcast7935 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			Podcast7935 activity = this.activity;
			String action = intent.getAction();
			if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					int index = -1;
					if (activity.playlist != null) {
						index = activity.playlist.indexOfUri(fromUri);
					}
					if (index != -1) {
						if (intent.getBooleanExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false)) {
							if (activity.audioService != null) {
						    	activity.audioService.setPlaylist(activity.playlist);
								activity.audioService.setPlayerType(2);
						    	activity.audioService.setAutoAdvance(true);
							}
							// The play intent is built from the action string and service class,
							// so it works even while audioService is null; startAudioService then
							// binds if no binding exists.
							Intent playIntent = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, activity, AudioService.class);
							playIntent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", index);
							playIntent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
							activity.startService(playIntent);
							activity.startAudioService();
						}
					}
				}
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED".equals(action)) {
				String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
				if (fromUri != null && fromUri.length() > 0) {
					if (activity.playlist != null) {
						if (activity.playlist.indexOfUri(fromUri) != -1) {
							Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
						}
					}
				}
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED".equals(action)) {
				String cacheFile = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILENAME");
				// Only the load of this screen's own cache file triggers a refresh; loads of other
				// cache files are ignored.
				if (cacheFile != null && cacheFile.equals("Podcast7935_cache.dat")) {
					activity.cacheRefreshTask = new CacheRefreshTask(activity);
			        if (activity.cacheRefreshTask != null) activity.cacheRefreshTask.execute();
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED".equals(action)) {
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
				if (message != null && message.length() > 0) {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	/**
	 * Ignores every broadcast unless the service is playing this screen's playlist. State changes
	 * redraw the rows, position changes move the progress bar and time label when the bar exists,
	 * and errors replace the track title with the message.
	 */
	static class AudioServiceReceiver extends BroadcastReceiver {

		final Podcast7935 activity;

		AudioServiceReceiver(Podcast7935 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			boolean isPlaying = activity.isPlayingPlaylist();
			if (isPlaying) {
				if ("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED".equals(action)) {
					String state = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATE");
					int playerType = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 0);
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} else if ("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED".equals(action)) {
					if (activity.progressBar != null) {
						// The bar and the time label both take the same SEEK_POSITION value, so
						// they stay in step.
						int seekPosition = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
						activity.progressBar.setProgress(seekPosition);
						if (activity.timeCurrentView == null) {
							activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
						}
						if (activity.timeCurrentView != null) {
							activity.timeCurrentView.setText(TimeFormatter.formatTime(seekPosition));
						}
					}
				} else if ("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED".equals(action)) {
				} else if ("com.mivorio.dev128364.app130095.broadcast.ERROR".equals(action)) {
					String message = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
					if (message != null) {
						activity.setTrackTitle(message);
					}
				}
			}
		}
	}

	/**
	 * Installs playlists that the manager service has loaded or expanded, restarts expansion when
	 * no saved copy was loaded, and stops the spinner on expansion errors.
	 */
	static class PlaylistManagerReceiver extends BroadcastReceiver {

		final Podcast7935 activity;

		PlaylistManagerReceiver(Podcast7935 activity) {
			this.activity = activity;
		}

		// Hands the newly loaded playlist to the audio service, keeping its current track where possible
		private void expandLoaded(Playlist expandedList) {
			// If the service holds this screen's exact playlist, the new list simply takes over
			// its playback state. If it holds another copy of the same list, the current track is
			// re-found: the service's index is kept when its item is still the service's current
			// item, otherwise the item is searched in the expanded list, then its uri. A service
			// playing some other list is left untouched.
			Podcast7935 activity = this.activity;
	    	if (activity.audioService != null && expandedList != null) {
	    		Playlist servicePlaylist = activity.audioService.getPlaylist();
	    		if (servicePlaylist != null) {
		    		if (!servicePlaylist.isIdentical(activity.playlist)) {
			    		if (!servicePlaylist.isSameList(expandedList)) {
			    			return;
			    		}
		    			int index = servicePlaylist.getCurrentIndex();
		    			// Example: service index 3 no longer holds the playing item after a
		    			// reorder, and that item is found at index 5 in the new list, so index 5
		    			// becomes current; a miss leaves -1, which is not applied.
		    			if (!(index != -1 && AudioItem.isSameTrack(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))) {
		    				AudioItem currentItem = activity.audioService.getCurrentItem();
		    				if (currentItem != null) {
				    			index = expandedList.indexOf(currentItem);
				    			if (index == -1) {
				    				index = expandedList.indexOfUri(currentItem.getUri());
				    			}
		    				} else {
		    					index = -1;
		    				}
		    			}
		    			if (expandedList.isValidIndex(index)) {
		    				expandedList.setCurrentIndex(index);
		    			}
		    		}
	    			expandedList.setPlaybackState(activity.audioService.getPlaybackState());
	    		}
		       	activity.audioService.setPlaylist(expandedList);
		       	activity.audioService.setPlayerType(2);
	    	}
		}

		@Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
	        	Podcast7935 audioListActivity = this.activity;
	        	// Computed before the playlist field is replaced, because it compares the
	        	// service's list with the old one; a service with no list or with the old list is
	        	// then pointed at the new one.
	        	boolean mustUntangleAudioService = audioListActivity.audioService != null && (audioListActivity.audioService.getPlaylist() == null || audioListActivity.audioService.getPlaylist().isSameList(audioListActivity.playlist));
	    		RepeatMode repeatMode = RepeatMode.OFF;
	        	ShuffleMode shuffleMode = audioListActivity.getShuffleMode();
	        	Playlist playlist = Podcast7935_PlaylistManager.getCurrentPlaylist();
	        	if (playlist != null) {
	        		audioListActivity.playlist = playlist;
		    		audioListActivity.playlist.setRepeatMode(repeatMode);
		    		audioListActivity.playlist.setShuffleMode(shuffleMode);
		    		expandLoaded(playlist);
		        	audioListActivity.updateList(audioListActivity.getListView());
		        	audioListActivity.savePlaylist();

		        	if (mustUntangleAudioService) {
		        		audioListActivity.audioService.setPlaylist(audioListActivity.playlist);
		        		audioListActivity.audioService.setPlayerType(2);
		        	}
		        	// Rebuilds the options menu so the refresh and go-to-track items reflect the
		        	// new playlist.
		        	audioListActivity.invalidateOptionsMenu();
	        	}
	        } else if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
	    		// No usable saved copy, so the playlist is rebuilt from the resource arrays
	    		// through the manager.
	    		this.activity.expandPlaylist();
	        } else if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
	        	Podcast7935 audioListActivity = this.activity;
	        	boolean mustUntangleAudioService = audioListActivity.audioService != null && (audioListActivity.audioService.getPlaylist() == null || audioListActivity.audioService.getPlaylist().isSameList(audioListActivity.playlist));
	    		RepeatMode repeatMode = RepeatMode.OFF;
	        	ShuffleMode shuffleMode = audioListActivity.getShuffleMode();
	        	Playlist playlist = Podcast7935_PlaylistManager.getCurrentPlaylist();
	        	if (playlist != null) {
	        		audioListActivity.playlist = playlist;
		    		audioListActivity.playlist.setRepeatMode(repeatMode);
		    		audioListActivity.playlist.setShuffleMode(shuffleMode);
		    		expandLoaded(playlist);
		        	audioListActivity.updateList(audioListActivity.getListView());

		        	if (mustUntangleAudioService) {
		        		audioListActivity.audioService.setPlaylist(audioListActivity.playlist);
		        		audioListActivity.audioService.setPlayerType(2);
		        	}
		        	audioListActivity.invalidateOptionsMenu();
	        	}
	            audioListActivity.hideProgress();
	        } else if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
	        } else if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.ERROR".equals(action)) {
	        	String statusValue = intent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS");
	        	if (statusValue != null) {
	        		// valueOf throws IllegalArgumentException for a status name not in
	        		// PlaylistStatus; only ERROR_EXPANDING changes anything, by hiding the
	        		// spinner.
	        		PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
		        	switch (status) {
		        	case ERROR_EXPANDING:
		                this.activity.hideProgress();
		        		break;
		        	default:
		        		break;
		        	}
	        	}
	        }
	    }
	}

	/**
	 * Receives the outcome broadcasts of SetRingtoneService requests started by setRingtone; it is
	 * registered in onStart and removed in onStop.
	 */
	static class SetRingtoneReceiver extends BroadcastReceiver {

		final Podcast7935 activity;

		SetRingtoneReceiver(Podcast7935 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET".equals(action)) {
			} else if ("com.mivorio.dev128364.app130095.SetRingtoneService.ERROR".equals(action)) {
			}
		}
	}
}
