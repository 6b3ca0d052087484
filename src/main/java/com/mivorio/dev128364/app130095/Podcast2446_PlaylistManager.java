package com.mivorio.dev128364.app130095;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.text.format.DateUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class Podcast2446_PlaylistManager extends IntentService {
    /**
     * Actions are matched exactly in onHandleIntent. CANCEL is also caught in onStartCommand
     * before it reaches the worker queue.
     */
    private static final String ACTION_LOAD = "com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND = "com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE = "com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL  = "com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.action.CANCEL";

    /**
     * Receivers register for these actions. ERROR and NOT_LOADED carry the status name in
     * EXTRA_STATUS.
     */
    public static final String BROADCAST_LOADED = "com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_LOADED",
                               BROADCAST_NOT_LOADED = "com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED",
                               BROADCAST_EXPANDED = "com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_EXPANDED",
                               BROADCAST_SAVED = "com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_SAVED",
                               BROADCAST_ERROR = "com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.ERROR";

    /**
     * This is the preferences file that holds "STATUS". The static status helpers read the same
     * file, so the GUI can poll progress without binding to the service.
     */
    private static final String SHARED_PREFS = "com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager";

    /**
     * Unlike the action names, the extra keys carry no podcast number.
     */
    private static final String EXTRA_PREFIX = "com.mivorio.dev128364.app130095.PlaylistManager.extra";
    public static final String EXTRA_STATUS = EXTRA_PREFIX + ".STATUS";
    public static final String EXTRA_FILENAME = EXTRA_PREFIX + ".FILENAME";
    public static final String EXTRA_MAX_AGE_MILLISECS = EXTRA_PREFIX + ".MAX_AGE_MILLISECS";
    public static final String EXTRA_FILES_RES_ID = EXTRA_PREFIX + ".FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = EXTRA_PREFIX + ".TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = EXTRA_PREFIX + ".DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = EXTRA_PREFIX + ".TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = EXTRA_PREFIX + ".SAVE_AFTER_EXPANDING";
    public static final String EXTRA_PLAYLIST_ID = EXTRA_PREFIX + ".PLAYLIST_ID";

    /**
     * This is static, so it outlives each service instance and is shared with the GUI through the
     * accessors. Only a successful load or expand replaces it here.
     */
    private static Playlist currentPlaylist;
    /**
     * Volatile because the main thread reads these in onStartCommand and onDestroy while the
     * worker thread assigns them. After a save, loader holds the writer rather than a reader.
     */
    private volatile PlaylistStorage loader;
    private volatile PlaylistBuilder expander;
    /**
     * Only a CANCEL intent sets this. A new service instance starts with false.
     */
    private volatile boolean cancelled =  false;

    /**
     * In-memory copy of the last status written to preferences. Broadcasts send this value.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

    public Podcast2446_PlaylistManager() {
        super("Podcast2446_PlaylistManager");
    }

    static Playlist getCurrentPlaylist() {
        return currentPlaylist;
    }

    static void setCurrentPlaylist(Playlist aPlaylist) {
        currentPlaylist = aPlaylist;
    }

    /**
     * Returns the playlist only when it is fresh. Otherwise it returns null with status STALE,
     * NOT_FOUND or ERROR_LOADING. It also returns null, leaving the status unchanged, when the
     * reader was cancelled or failed without throwing.
     */
    private Playlist loadPlaylist(String aFilename, long aMaxAgeMillis) {
        Playlist tmpPlaylist = null;
        loader = new PlaylistStorage();

        if (loader != null) {
            // Catch order matters: FileNotFoundException extends IOException, so it must come
            // first to map to NOT_FOUND.
            try {
                // The time is taken before reading, so the age is measured against the start of
                // the request.
                long tmpNow = System.currentTimeMillis();
                loader.load(this, aFilename);

                if (!loader.isCancelled() && !loader.hasError()) {
                    long tmpAgeMillis = tmpNow - loader.timestamp;
                    // A max age of zero or less disables the check. A negative age, meaning a
                    // timestamp in the future, counts as stale. Example: with a max of 86400000
                    // ms, a timestamp 25 hours old gives an age of 90000000 ms, so the result is
                    // STALE.
                    if (aMaxAgeMillis > 0 && (tmpAgeMillis < 0 || tmpAgeMillis > aMaxAgeMillis))
                        setStatus(PlaylistStatus.STALE);
                    else {
                        tmpPlaylist = loader.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    }
                }
            }
            catch (FileNotFoundException e) {
                setStatus(PlaylistStatus.NOT_FOUND);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return tmpPlaylist;
    }

    // Set local status both in IntentService and SharedPreferences (accessible from the GUI)
    private void setStatus(PlaylistStatus aStatus) {
        status =  aStatus;

        // commit() writes synchronously, so a GUI reading the status right afterwards sees the new
        // value.
        SharedPreferences tmpSharedPrefs = getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        if (tmpSharedPrefs != null) {
            SharedPreferences.Editor tmpEd = tmpSharedPrefs.edit();
            if (tmpEd != null) {
                tmpEd.putString("STATUS", aStatus.name());
                tmpEd.commit();
            }
        }
    }

    /**
     * Reads the persisted status and returns UNKNOWN if none was stored yet. The stored name must
     * match a PlaylistStatus constant, otherwise valueOf throws.
     */
    static PlaylistStatus getStatus(ContextWrapper aContextWrapper) {
        PlaylistStatus tmpStatus = PlaylistStatus.UNKNOWN;

        SharedPreferences tmpSharedPrefs = aContextWrapper.getSharedPreferences(SHARED_PREFS, MODE_PRIVATE);
        if (tmpSharedPrefs != null && tmpSharedPrefs.contains("STATUS"))
            tmpStatus = PlaylistStatus.valueOf(tmpSharedPrefs.getString("STATUS", PlaylistStatus.UNKNOWN.name()));

        return tmpStatus;
    }

    /**
     * These report the last committed status, not whether a worker is actually running.
     */
    static boolean isLoadingOrExpanding(ContextWrapper aContextWrapper) {
        PlaylistStatus tmpStatus = getStatus(aContextWrapper);
        return tmpStatus == PlaylistStatus.LOADING || tmpStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper aContextWrapper) {
        PlaylistStatus tmpStatus = getStatus(aContextWrapper);
        return tmpStatus == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper aContextWrapper) {
        PlaylistStatus tmpStatus = getStatus(aContextWrapper);
        return tmpStatus == PlaylistStatus.SAVING || tmpStatus == PlaylistStatus.EXPANDING;
    }


    /**
     * This reads the status field, so setStatus must be called first. The filename and id extras
     * are added only when they are non-null.
     */
    private void broadcastError(String aFilename, String aPlaylistId) {
        Intent tmpIntent = new Intent();
        tmpIntent.setAction(BROADCAST_ERROR);
        tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);
        tmpIntent.putExtra(EXTRA_STATUS, status.name());
        if (aFilename != null)
            tmpIntent.putExtra(EXTRA_FILENAME, aFilename);
        if (aPlaylistId != null)
            tmpIntent.putExtra(EXTRA_PLAYLIST_ID, aPlaylistId);
        sendBroadcast(tmpIntent);
    }

    private void savePlaylist(Playlist aPlaylist, String aFilename) {
        // A null playlist or a null or empty filename is rejected without touching storage.
        if (aPlaylist == null || aFilename == null || "".equals(aFilename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(aFilename, null);
        }
        else {
            // SAVING is set before writing so that onDestroy does not flag the writer as
            // cancelled.
            setStatus(PlaylistStatus.SAVING);

            loader = new PlaylistStorage(aPlaylist);
            if (loader == null)
                return;
            else {
                try {
                    loader.save(this, aFilename);
                    setStatus(PlaylistStatus.SAVED);

                    Intent tmpIntent = new Intent();
                    tmpIntent.setAction(BROADCAST_SAVED);
                    tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    tmpIntent.putExtra(EXTRA_FILENAME, aFilename);
                    sendBroadcast(tmpIntent);
                } catch (IOException e) {
                    e.printStackTrace();
                    setStatus(PlaylistStatus.ERROR_SAVING);
                    broadcastError(aFilename, null);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {

        // Cancellation is skipped while saving so that a write in progress is not flagged as
        // cancelled.
        if (status != PlaylistStatus.SAVING && loader != null && (loader.isPending() || loader.isRunning()))
            loader.cancelReason = CancelReason.CANCELLED;

        if (expander != null && (expander.isPending() || expander.isRunning()))
            expander.cancel();

        super.onDestroy();
    }

    /**
     * This method is invoked on the worker thread with a request to process.
     * Only one Intent is processed at a time, but the processing happens on a
     * worker thread that runs independently from other application logic.
     * So, if this code takes a long time, it will hold up other requests to
     * the same IntentService, but it will not hold up anything else.
     * When all requests have been handled, the IntentService stops itself,
     * so you should not call {@link #stopSelf}.
     *
     * @param intent The value passed to {@link
     *               Context#startService(android.content.Intent)}.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String tmpAction = intent.getAction();
            if (ACTION_LOAD.equals(tmpAction)) {
                setStatus(PlaylistStatus.LOADING);
                final String tmpFilename = intent.getStringExtra(EXTRA_FILENAME);
                // The default max age of 86400000 ms is 24 hours. Pass 0 or less to accept a file
                // of any age.
                final long tmpMaxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS, DateUtils.DAY_IN_MILLIS);
                if (tmpFilename == null || "".equals(tmpFilename)) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(tmpFilename, null);
                } else {
                    // loader now holds this load's reader. expander may be left over from an
                    // earlier EXPAND on this instance; if it was stopped, this load is also
                    // reported as cancelled.
                    Playlist tmpPlaylist = loadPlaylist(tmpFilename, tmpMaxAgeMillis);

                    // Report cancellation instead of the result
                    if (cancelled || (loader != null && loader.isCancelled()) || (expander != null && expander.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(tmpFilename, null);
                    } else {
                        if (tmpPlaylist == null) {
                            // Not loaded => check if the file was found or created
                            Intent tmpIntent = new Intent();
                            tmpIntent.setAction(BROADCAST_NOT_LOADED);
                            tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing loaded: STALE, NOT_FOUND,
                            // ERROR_LOADING, or LOADING if the reader failed without throwing.
                            tmpIntent.putExtra(EXTRA_STATUS, status.name());
                            tmpIntent.putExtra(EXTRA_FILENAME, tmpFilename);
                            sendBroadcast(tmpIntent);
                        }
                        // Loaded
                        else if (tmpPlaylist != null) {
                            Intent tmpIntent = new Intent();
                            tmpIntent.setAction(BROADCAST_LOADED);
                            tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);

                            // Assigned before the broadcast so receivers calling
                            // getCurrentPlaylist get the new playlist.
                            currentPlaylist = tmpPlaylist;

                            tmpIntent.putExtra(EXTRA_FILENAME, tmpFilename);
                            sendBroadcast(tmpIntent);
                        }
                    }
                }
            }

            else if (ACTION_EXPAND.equals(tmpAction)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist tmpPlaylist = null;

                // A local snapshot, so a concurrent setCurrentPlaylist cannot change the source
                // partway through the build.
                final Playlist tmpCurrentPlaylist = currentPlaylist;
                if (tmpCurrentPlaylist == null) {
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
                else {
                    final String tmpPlaylistId = tmpCurrentPlaylist.getId();
                    // The resource ids default to 0, which names no resource. All four must be
                    // supplied, or getStringArray throws.
                    final int tmpFilesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int tmpTitlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int tmpDescriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int tmpTrackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String tmpFilename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes this test. savePlaylist then rejects it with
                    // ERROR_SAVING.
                    final boolean tmpSaveAfterExpanding = !"".equals(tmpFilename) &&
                                                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    // Cancellation is checked before any resources are read.
                    if (cancelled) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, tmpCurrentPlaylist.getId());
                        // Reported once here: nothing was built, so the checks below would report it
                        // again as ERROR_EXPANDING.
                        return;
                    }
                    else {
                        if (tmpCurrentPlaylist != null) {
                            final Resources tmpRes = getResources();
                            if (tmpRes != null) {
                                expander = new PlaylistBuilder(tmpCurrentPlaylist.getId(), tmpCurrentPlaylist.getTitle());
                                if (expander != null) {
                                    String[] tmpFilesUrls = tmpRes.getStringArray(tmpFilesResId);
                                    String[] tmpTitles = tmpRes.getStringArray(tmpTitlesResId);
                                    String[] tmpDescriptions = tmpRes.getStringArray(tmpDescriptionsResId);
                                    String[] tmpTrackTypes = tmpRes.getStringArray(tmpTrackTypesResId);

                                    // Keeps the existing tracks and current track, then appends
                                    // tracks from the four arrays.
                                    tmpPlaylist = expander.setDescription(tmpCurrentPlaylist.getDescription())
                                            .setImageUrl(tmpCurrentPlaylist.getImageUrl())
                                            .setTracks(tmpCurrentPlaylist.getTracks())
                                            .setCurrentIndex(tmpCurrentPlaylist.getCurrentIndex())
                                            .addTracks(tmpFilesUrls, tmpTitles, tmpDescriptions, tmpTrackTypes)
                                            .build();
                                }
                            }
                        }
                    }

                    // Error either if could not be expanded or if was cancelled
                    if (expander != null && expander.isCancelled()) {
                        // A stopped builder means the result is reported as CANCELLED even if
                        // build returned a playlist.
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, tmpPlaylistId);
                    }
                    else {
                        if (tmpPlaylist != null) {
                            setStatus(PlaylistStatus.EXPANDED);

                            if (tmpPlaylist != null) {
                                Intent tmpIntent = new Intent();
                                tmpIntent.setAction(BROADCAST_EXPANDED);
                                tmpIntent.addCategory(Intent.CATEGORY_DEFAULT);

                                // Replaced before the broadcast, so receivers and the save below
                                // both see the expanded playlist.
                                currentPlaylist = tmpPlaylist;
                                tmpIntent.putExtra(EXTRA_PLAYLIST_ID, tmpPlaylist.getId());

                                sendBroadcast(tmpIntent);
                            }

                            // The status then moves from EXPANDED to SAVING and on to SAVED or
                            // ERROR_SAVING.
                            if (tmpSaveAfterExpanding) {
                                savePlaylist(tmpPlaylist, tmpFilename);
                            }
                        }
                        else {
                            setStatus(PlaylistStatus.ERROR_EXPANDING);
                            broadcastError(null, tmpPlaylistId);
                        }
                    }
                }
            }

            else if (ACTION_SAVE.equals(tmpAction)) {
                // This saves the shared currentPlaylist. Without a prior load or expand it is
                // null, and the save ends in ERROR_SAVING.
                setStatus(PlaylistStatus.SAVING);

                final String tmpFilename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(currentPlaylist, tmpFilename);
            }

            else if (ACTION_CANCEL.equals(tmpAction)) {
                // Nothing, this is handled in onStartCommand();
            }
        }
    }

    /**
     * Invoked when the system receives an Intent to start this IntentService. Starts the service's core processing.
     * normally implemented by IntentService, but here overriden to intercept CANCEL action
     *
     * @param intent the Intent to start this service to perform a task
     * @param flags additional data about this startup request. Currently either 0 or START_FLAG_REDELIVERY.
     * @param startId a unique integer representing this specific request to start. Use with stopSelfResult(int).
     * @return The return value indicates what semantics the system should use for the service's current started state. It may be one of:
     *  START_STICKY - If this service's process is killed while it is started (after returning from onStartCommand(Intent, int, int)), then leave it in the started state but don't retain this delivered intent. Later the system will try to re-create the service. Because it is in the started state, it will guarantee to call onStartCommand(Intent, int, int) after creating the new service instance; if there are not any pending start commands to be delivered to the service, it will be called with a null intent object, so you must take care to check for this. This mode makes sense for things that will be explicitly started and stopped to run for arbitrary periods of time, such as a service performing background music playback.
     *  START_NOT_STICKY  - If this service's process is killed while it is started (after returning from onStartCommand(Intent, int, int)), and there are no new start intents to deliver to it, then take the service out of the started state and don't recreate until a future explicit call to Context.startService(Intent). The service will not receive a onStartCommand(Intent, int, int) call with a null Intent because it will not be re-started if there are no pending Intents to deliver.
     *  START_REDELIVER_INTENT    If this service's process is killed while it is started (after returning from onStartCommand(Intent, int, int)), then it will be scheduled for a restart and the last delivered Intent re-delivered to it again via onStartCommand(Intent, int, int). This Intent will remain scheduled for redelivery until the service calls stopSelf(int) with the start ID provided to onStartCommand(Intent, int, int). This mode makes sense for things that want to do some work as a result of being started, but can be stopped when under memory pressure and will want to try again later to complete its work. Even in this mode, however, if new start requests come in while it is stopped, they will still be deferred until it is done handling the current one.
     *  START_STICKY_COMPATIBILITY  - Constant to return from onStartCommand(Intent, int, int): compatibility version of START_STICKY that does not guarantee that onStartCommand(Intent, int, int) will be called again after being killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // This runs on the main thread before the intent is queued, so a cancel reaches the job in
        // progress instead of waiting behind it.
        if (intent != null && ACTION_CANCEL.equals(intent.getAction()))  {

            // If working in other threads, signal to them to stop
            cancelled = true;
            if (loader != null)
                loader.cancelReason = CancelReason.CANCELLED;
            if (expander != null)
                expander.cancel();

            // stopSelf without a start id stops the service even with requests still queued.
            // onDestroy runs afterwards.
            this.stopSelf();
        }

        return super.onStartCommand(intent, flags, startId);
    }

}
