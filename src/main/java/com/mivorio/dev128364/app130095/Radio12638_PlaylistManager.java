/*
 * Carries out playlist load, expand and save requests on the IntentService worker thread, one
 * queued intent at a time, picking the work by intent action and announcing every outcome by
 * broadcast. A load accepts a stored playlist only if its timestamp is no older than a maximum
 * age. An expansion rebuilds the current playlist with tracks from string-array resources and may
 * save the result. A save writes the current playlist to a file. Status is kept both in a field
 * and in private shared preferences so static helpers can check progress from any context, and the
 * active playlist sits in a static field shared by all instances.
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

public class Radio12638_PlaylistManager extends IntentService {

  /**
   * One playlist for all instances and static callers. It changes only after a successful load or
   * expansion, right before that broadcast goes out, and is read through getCurrentPlaylist.
   */
  private static Playlist currentPlaylist;
  /**
   * Volatile since onHandleIntent assigns these on the worker thread while onStartCommand and
   * onDestroy read them on the main thread. A CANCEL has to reach the object in use right now.
   */
  private volatile PlaylistStorage playlistStore;
  private volatile PlaylistBuilder playlistExpander;
  /**
   * Last status written to preferences. broadcastError and the not-loaded broadcast copy it, so
   * setStatus has to come before them.
   */
  private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
  /**
   * Becomes true on CANCEL and is never reset in this instance, so any LOAD or EXPAND it handles
   * afterwards ends as cancelled.
   */
  private volatile boolean cancelled;

  public Radio12638_PlaylistManager() {
    // The worker thread is named after the simple class name.
    super(Radio12638_PlaylistManager.class.getSimpleName());
  }

  static Playlist getCurrentPlaylist() {
    return Radio12638_PlaylistManager.currentPlaylist;
  }

  /**
   * Yields the stored playlist only if loading succeeds and its age fits maxAgeInMillis. Otherwise
   * it yields null and sets a status explaining why. When the store is cancelled or reports an
   * error without throwing, the status stays as the caller left it, LOADING in the action handler.
   */
  private Playlist loadPlaylist(final String filename, final long maxAgeInMillis) {
    Playlist result = null;

    this.playlistStore = new PlaylistStorage();

    if (this.playlistStore != null) {
      try {
        // Read before loading, so age counts from when the read began.
        long now = System.currentTimeMillis();

        this.playlistStore.load(this, filename);

        if (!this.playlistStore.isCancelled() && !this.playlistStore.hasError()) {
          long age = (now - this.playlistStore.timestamp);

          // Zero or a negative maximum disables the age test. With the default 86400000 ms, a
          // timestamp 60000 ms old gives an age within range, so the result is FRESH. A timestamp
          // ahead of now gives a negative age and counts as STALE.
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
   * Works from any context because it reads the persisted value rather than the field. The result
   * is UNKNOWN if nothing has been stored. Enum valueOf throws when the stored name is not a
   * constant.
   */
  static PlaylistStatus readStatus(ContextWrapper context) {
    PlaylistStatus result = PlaylistStatus.UNKNOWN;

    SharedPreferences prefs = context.getSharedPreferences("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null && prefs.contains("STATUS")) {
      result = PlaylistStatus.valueOf(prefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));
    }

    return result;
  }

  static void setCurrentPlaylist(final Playlist playlist) {
    Radio12638_PlaylistManager.currentPlaylist = playlist;
  }

  private void savePlaylist(final Playlist playlist, final String filename) {
    boolean saved = false;

    // With no playlist, or a null or empty filename, nothing is written and the ERROR_SAVING
    // branch below runs.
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

    // Success broadcasts the filename. Failure sets the status first because broadcastError puts
    // it in the STATUS extra.
    if (saved) {
      // broadcast
      Intent broadcastIntent = new Intent();
      broadcastIntent.setAction("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_SAVED");
      broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
      broadcastIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", filename);
      this.sendBroadcast(broadcastIntent);
    } else {
      this.setStatus(PlaylistStatus.ERROR_SAVING);

      this.broadcastError(filename, null);
    }
  }

  /**
   * Sets the field and commits synchronously, so readStatus from another component sees the value
   * as soon as this returns.
   */
  private void setStatus(PlaylistStatus status) {
    this.status = status;

    SharedPreferences prefs = this.getSharedPreferences("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager", Context.MODE_PRIVATE);
    if (prefs != null) {
      SharedPreferences.Editor prefsEdit = prefs.edit();
      if (prefsEdit != null) {
        prefsEdit.putString("STATUS", status.name());
        prefsEdit.commit();
      }
    }
  }

  /**
   * Sends the ERROR broadcast with the current status name. Filename and playlist id are attached
   * only when non-null, so receivers must handle either being missing.
   */
  private void broadcastError(final String filename, final String playlistId) {
    // broadcast
    Intent broadcastIntent = new Intent();
    broadcastIntent.setAction("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.ERROR");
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
   * EXPANDING makes both isLoading and isSaving true, so a caller polling either waits out an
   * expansion.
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
    // While the status is SAVING the storage is left uncancelled, so an in-progress save can
    // finish even as the service is destroyed.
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

      if ("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.action.LOAD".equals(action)) {
        this.setStatus(PlaylistStatus.LOADING);

        final String filename = intent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME");
        // With no extra, the maximum age is 86400000 ms, twenty-four hours.
        final long maxAgeMillisecs = intent.getLongExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.MAX_AGE_MILLISECS", 86400000L);

        if (filename != null && !"".equals(filename)){
          Playlist loadedPlaylist = this.loadPlaylist(filename, maxAgeMillisecs);

          // Checked after loading, cancellation overrides the result. A playlist read before
          // CANCEL arrived is thrown away and reported as CANCELLED_LOADING.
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
                broadcastIntent.setAction("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_LOADED");
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                // Assigned before sending, so receivers that call getCurrentPlaylist see the new
                // playlist.
                Radio12638_PlaylistManager.currentPlaylist = loadedPlaylist;
                broadcastIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", filename);
                this.sendBroadcast(broadcastIntent);
              }
            } else {
              // broadcast
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Passes on the status loadPlaylist left, such as STALE or NOT_FOUND, explaining why
              // nothing was loaded.
              broadcastIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS", status.name());
              broadcastIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME", filename);
              this.sendBroadcast(broadcastIntent);
            }
          }
        } else {
          this.setStatus(PlaylistStatus.ERROR_LOADING);

          this.broadcastError(filename, null);
        }
      } else if ("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.action.EXPAND".equals(action)) {
        // Works on the current playlist, so a LOAD or setCurrentPlaylist has to happen first.
        // Without one, the branch ends in ERROR_EXPANDING with no playlist id.
        this.setStatus(PlaylistStatus.EXPANDING);
        
        Playlist playlist = currentPlaylist;
        if (playlist != null) {
          String playlistId = playlist.getId();

          // Each resource id defaults to 0 when its extra is missing, and getStringArray throws
          // Resources.NotFoundException for that id.
          final int filesId = intent.getIntExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILES_RES_ID", 0);
          final int titlesId = intent.getIntExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.TITLES_RES_ID", 0);
          final int descriptionsId = intent.getIntExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
          final int trackTypesId = intent.getIntExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
          final String saveFileName = intent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME");
          // Saving needs the boolean extra. A missing filename still passes this test, and
          // savePlaylist then refuses it and reports ERROR_SAVING.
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
              // Copies id, title and the other fields of the old playlist, while tracks come only
              // from the four resource arrays. The builder is stored in the field so CANCEL and
              // onDestroy can cancel it.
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
          
          // Cancellation of the builder during build outranks whatever build returned.
          if ((this.playlistExpander != null) && this.playlistExpander.isCancelled()) {
            this.setStatus(PlaylistStatus.CANCELLED_EXPANDING);

            this.broadcastError(null, playlistId);
          } else if (expandedPlaylist != null) {
            this.setStatus(PlaylistStatus.EXPANDED);

            // broadcast
            if (expandedPlaylist != null) {
              Intent broadcastIntent = new Intent();
              broadcastIntent.setAction("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
              broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
              // Becomes current before the broadcast and before any save, which writes this same
              // playlist.
              Radio12638_PlaylistManager.currentPlaylist = expandedPlaylist;
              broadcastIntent.putExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.PLAYLIST_ID", expandedPlaylist.getId());
              this.sendBroadcast(broadcastIntent);
            }
            
            // Follows the EXPANDED broadcast, overwrites the status with SAVED or ERROR_SAVING,
            // and sends a separate broadcast.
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
      } else if ("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.action.SAVE".equals(action)) {
        // Saves the playlist that is current when this intent is handled, possibly one set by an
        // earlier LOAD or EXPAND in the queue.
        this.setStatus(PlaylistStatus.SAVING);

        final Playlist playlist = currentPlaylist;
        final String filename = intent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME");

        this.savePlaylist(playlist, filename);
      } else if ("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.action.CANCEL".equals(action)) {
        // cancelling is handled in onStartCommand
      }
    }
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    if (intent != null) {
      final String action = intent.getAction();

      if ("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.action.CANCEL".equals(action)) {
        // Marks the running work cancelled, cancels the storage and builder directly, then asks
        // the service to stop.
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

    // The superclass still queues the CANCEL intent, and onHandleIntent then does nothing with it.
    return super.onStartCommand(intent, flags, startId);
  }
}
