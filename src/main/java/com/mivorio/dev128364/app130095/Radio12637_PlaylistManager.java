/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * choosing the work by the intent action, and reports each outcome as a broadcast. Loading reads a
 * stored playlist and accepts it only if its timestamp is within a maximum age. Expanding rebuilds
 * the current playlist with tracks taken from string-array resources and can save it afterwards.
 * Saving writes the current playlist to a file. Each step records a PlaylistStatus both in a field
 * and in private shared preferences, so static helpers can query progress from any context, while
 * the loaded or expanded playlist lives in a static field shared by all instances.
 */
package com.mivorio.dev128364.app130095;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio12637_PlaylistManager extends IntentService {

  /**
   * Shared by every instance and by static callers. It is replaced only after a successful load or
   * expansion, just before that broadcast is sent, and is read back through getCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile because onStartCommand and onDestroy read these on the main thread while
   * onHandleIntent replaces them on the worker thread. A CANCEL must reach the storage or builder
   * that is currently in use.
   */
  private volatile PlaylistStorage playlistStore;
  private volatile PlaylistBuilder playlistExpander;
  /**
   * Mirror of the last status written to preferences. broadcastError and the not-loaded broadcast
   * read it, so it must be set before either is sent.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Set by a CANCEL and never cleared in this instance, so every later LOAD or EXPAND handled by
   * it reports as cancelled.
   */
  private volatile boolean cancelled;

  public Radio12637_PlaylistManager() {
    // The simple class name becomes the name of the worker thread.
    super(Radio12637_PlaylistManager.class.getSimpleName());
  }

  static Playlist getCurrentPlaylist() {
    return Radio12637_PlaylistManager.currentPlaylist;
  }

  /**
   * Returns the stored playlist only when loading succeeds and its age fits maxAgeInMillis.
   * Otherwise it returns null and leaves a status giving the reason. A cancelled or failed load
   * that throws nothing leaves the status as the caller set it, which is LOADING in the action
   * handler.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeInMillis) {
    Playlist result = null;

    this.playlistStore = new PlaylistStorage();

    if (this.playlistStore != null) {
      try {
        // Taken before loading, so age is measured from the start of the read rather than its end.
        long now = System.currentTimeMillis();

        this.playlistStore.load(this, filename);

        if (!this.playlistStore.isCancelled() && !this.playlistStore.hasError()) {
          long age = (now - this.playlistStore.timestamp);

          // A maximum of zero or less turns the age test off. With the default 86400000 ms and a
          // timestamp 3600000 ms old, age is inside the range and the playlist is FRESH. A
          // negative age, from a timestamp later than now, counts as STALE and yields null.
          if ((maxAgeInMillis <= 0) || ((age >= 0) && (age <= maxAgeInMillis))) {
            result = this.playlistStore.getPlaylist(this);
            this.setStatus(PlaylistStatus.FRESH);
          } else {
            this.setStatus(PlaylistStatus.STALE);
          }
        }
      } catch (FileNotFoundException fnf) {
        this.setStatus(PlaylistStatus.NOT_FOUND);
      } catch (IOException ioe) {
        ioe.printStackTrace();

        this.setStatus(PlaylistStatus.ERROR_LOADING);
      }
    }

    return result;
  }

  /**
   * Reads the persisted status, so it works from any context, not only a running service. It
   * returns UNKNOWN when nothing has been stored yet. Enum valueOf throws if the stored name
   * matches no constant.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return result;
  }

  static void setCurrentPlaylist(final Playlist playlist) {
    Radio12637_PlaylistManager.currentPlaylist = playlist;
  }

  private void savePlaylist(final Playlist playlist, final String filename) {
    boolean saved = false;

    // A missing playlist, or a null or empty filename, skips writing and falls through to
    // ERROR_SAVING below.
    if (playlist != null && filename !=null && !"".equals(filename)) {
      this.setStatus(PlaylistStatus.SAVING);

      this.playlistStore = new PlaylistStorage(playlist);

      if (this.playlistStore != null) {
        try {
          this.playlistStore.save(this, filename);
          this.setStatus(PlaylistStatus.SAVED);
          saved = true;
        } catch (IOException ioe) {
          ioe.printStackTrace();
        }
      }
    }

    // On success the broadcast carries the filename. On failure the status is set first because
    // broadcastError copies it into the STATUS extra.
    if (saved) {
      // broadcast
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.PLAYLIST_SAVED");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", filename);
      this.sendBroadcast(broadcastIntent);
    } else {
      this.setStatus(PlaylistStatus.ERROR_SAVING);

      this.broadcastError(filename, null);
    }
  }

  /**
   * Updates the field and commits to preferences synchronously, so a readStatus call from
   * elsewhere sees the new value as soon as this returns.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;

    SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEdit = prefs.edit();
      if (prefsEdit != null) {
        prefsEdit.putString("STATUS", status.name());
        prefsEdit.commit();
      }
    }
  }

  /**
   * Sends the ERROR broadcast with the current status name. Filename and playlist id extras are
   * added only when non-null, so receivers must allow either one to be absent.
   */
  private void broadcastError(final String filename, final String playlistId) {
    // broadcast
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.ERROR");
    broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
    broadcastIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS", this.status.name());

    if (filename != null) {
      broadcastIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", filename);
    }
    if (playlistId != null) {
      broadcastIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.PLAYLIST_ID", playlistId);
    }
    this.sendBroadcast(broadcastIntent);
  }

  static boolean isExpanding(ContextWrapper context) {
    return readStatus(context) == PlaylistStatus.EXPANDING;
  }

  /**
   * EXPANDING counts as loading and also as saving, so a caller polling either helper waits while
   * an expansion runs.
   */
  static boolean isLoading(ContextWrapper context) {
    PlaylistStatus _status = readStatus(context);

    return (_status == PlaylistStatus.LOADING) || (_status == PlaylistStatus.EXPANDING);
  }

  static boolean isSaving(ContextWrapper context) {
    PlaylistStatus _status = readStatus(context);

    return (_status == PlaylistStatus.SAVING) || (_status == PlaylistStatus.EXPANDING);
  }

  @Override
  public void onCreate() {
    super.onCreate();
  }

  @Override
  public void onDestroy() {
    // Storage is not cancelled while the status is SAVING, which leaves an in-progress save to
    // finish when the service is destroyed.
    if (this.status != PlaylistStatus.SAVING) {
      if (this.playlistStore != null) {
        if (this.playlistStore.isPending() || this.playlistStore.isRunning()) {
          this.playlistStore.cancelReason = CancelReason.CANCELLED;
        }
      }
    }

    if ((this.playlistExpander != null) && (this.playlistExpander.isPending() || this.playlistExpander.isRunning())) {
      this.playlistExpander.cancel();
    }

    super.onDestroy();
  }

  @Override
  protected void onHandleIntent(final Intent intent) {
    if (intent != null) {
      final String action = intent.getAction();

      if ("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.action.LOAD".equals(action)) {
        this.setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME");
        // Without the extra, the maximum age defaults to 86400000 ms, which is twenty-four hours.
        final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if (filename != null && !"".equals(filename)){
          Playlist loadedPlaylist = this.loadPlaylist(filename, maxAgeMillisecs);

          // Cancellation is checked after loading and overrides any result. A playlist read before
          // CANCEL arrived is discarded and reported as CANCELLED_LOADING.
          if (this.cancelled
              || (this.playlistStore != null && this.playlistStore.isCancelled())
              || (this.playlistExpander != null && this.playlistExpander.isCancelled())) {
            this.setStatus(PlaylistStatus.CANCELLED_LOADING);

            this.broadcastError(filename, null);
          } else {
            if (loadedPlaylist != null) {
              // broadcast
              if (loadedPlaylist != null) {
                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Stored before sending, so a receiver that calls getCurrentPlaylist gets the new
                // playlist.
                Radio12637_PlaylistManager.currentPlaylist = loadedPlaylist;
                broadcastIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", filename);
                this.sendBroadcast(broadcastIntent);
              }
            } else {
              // broadcast
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Carries the status loadPlaylist left, such as STALE or NOT_FOUND, so receivers can
              // tell why nothing was loaded.
              broadcastIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS", status.name());
              broadcastIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", filename);
              this.sendBroadcast(broadcastIntent);
            }
          }
        } else {
          this.setStatus(PlaylistStatus.ERROR_LOADING);

          this.broadcastError(filename, null);
        }
      } else if ("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.action.EXPAND".equals(action)) {
        // Expansion starts from the current playlist, so a LOAD or setCurrentPlaylist must come
        // first. Without one this ends in ERROR_EXPANDING with no id.
        this.setStatus(PlaylistStatus.EXPANDING);
        
        Playlist playlist = currentPlaylist;
        if (playlist != null) {
          String playlistId = playlist.getId();

          // A missing resource id extra defaults to 0, which getStringArray rejects by throwing
          // Resources.NotFoundException.
          final int filesId = intent.getIntExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILES_RES_ID", 0);
          final int titlesId = intent.getIntExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.TITLES_RES_ID", 0);
          final int descriptionsId = intent.getIntExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int trackTypesId = intent.getIntExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          final String saveFileName = intent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME");
          // Saving afterwards requires the boolean extra. An absent filename passes this test and
          // is then rejected by savePlaylist, which reports ERROR_SAVING.
          final boolean saveAfterExpanding = !"".equals(saveFileName)
              && intent.getBooleanExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);

          Playlist expandedPlaylist = null;

          if (cancelled) {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);
            
            this.broadcastError(null, playlist.getId());
            // Reported once here: nothing was built, so the checks below would report it
            // again as ERROR_EXPANDING.
            return;
          } else if (playlist != null) {
            Resources resources = this.getResources();

            if (resources != null) {
              // Starts from the old playlist's id and title and copies its other fields, but takes
              // tracks only from the four resource arrays. The builder is kept in the field so
              // CANCEL and onDestroy can call cancel on it.
              this.playlistExpander = new PlaylistBuilder(playlist.getId(), playlist.getTitle());

              if (this.playlistExpander != null) {
                String[] trackFiles = resources.getStringArray(filesId);
                String[] trackTitles = resources.getStringArray(titlesId);
                String[] trackDescriptions = resources.getStringArray(descriptionsId);
                String[] trackTypes = resources.getStringArray(trackTypesId);

                expandedPlaylist = playlistExpander
                    .setDescription(playlist.getDescription())
                    .setImageUrl(playlist.getImageUrl())
                    .setLink(playlist.getLink())
                    .setCategory(playlist.getCategory())
                    .addTracks(trackFiles, trackTitles, trackDescriptions, trackTypes)
                    .build();
              }
            }
          }
          
          // A builder cancelled during build takes priority over whatever build returned.
          if ((this.playlistExpander != null) && this.playlistExpander.isCancelled()) {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

            this.broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            this.setStatus(PlaylistStatus.EXPANDED);

            // broadcast
            if (expandedPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Made current before the broadcast, and before any save, which writes this same
              // playlist.
              Radio12637_PlaylistManager.currentPlaylist = expandedPlaylist;
              broadcastIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
              this.sendBroadcast(broadcastIntent);
            }
            
            // Runs after the EXPANDED broadcast, replaces the status with SAVED or ERROR_SAVING,
            // and sends its own broadcast.
            if (saveAfterExpanding) {
              this.savePlaylist(expandedPlaylist, saveFileName);
            }
          } else {
            this.setStatus(PlaylistStatus.ERROR_EXPANDING);

            this.broadcastError(null, playlistId);
          }
        } else {
          this.setStatus(PlaylistStatus.ERROR_EXPANDING);

          this.broadcastError(null, null);
        }
      } else if ("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.action.SAVE".equals(action)) {
        // Saves whatever playlist is current when this intent is handled, which can be one set by
        // an earlier LOAD or EXPAND in the queue.
        this.setStatus(PlaylistStatus.SAVING);

        final Playlist playlist = currentPlaylist;
        final String filename = intent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME");

        this.savePlaylist(playlist, filename);
      } else if ("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.action.CANCEL".equals(action)) {
        // cancelling is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();

      if ("com.mivorio.dev128364.app130095.Radio12637.PlaylistManager.action.CANCEL".equals(action)) {
        // Flags the running work, cancels the storage and builder directly, then asks the service
        // to stop.
        this.cancelled = true;

        if (this.playlistStore != null) {
          this.playlistStore.cancelReason = CancelReason.CANCELLED;
        }

        if (this.playlistExpander != null) {
          this.playlistExpander.cancel();
        }

        this.stopSelf();
      }
    }

    // The superclass call still queues the CANCEL intent, which onHandleIntent then passes over.
    return super.onStartCommand(intent, flags, startId);
  }
}
