/*
 * Runs playlist load, expand and save requests on the IntentService worker thread, one intent at a
 * time, and reports each outcome as a broadcast. Every step records a PlaylistStatus in a volatile
 * field and under the STATUS key of a private preferences file, so other components can poll it
 * through readStatus and the isBusy helpers without binding to the service. The playlist from a
 * successful LOAD or EXPAND is kept in a static field. EXPAND reads its source from that field and
 * SAVE writes that field out, so both act on whatever an earlier request or setCurrentPlaylist
 * left there. CANCEL is acted on in onStartCommand on the main thread, so it can flag work that is
 * already running instead of waiting for its turn in the queue.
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

public class Podcast7935_PlaylistManager extends IntentService {

	/**
	 * Shared by every instance and outlives the service; null until a LOAD or EXPAND succeeds or
	 * setCurrentPlaylist is called.
	 */
	private static Playlist currentPlaylist = null;
	private volatile PlaylistBuilder expander;
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
	/**
	 * Set only by a CANCEL intent and never cleared, so every request this instance handles
	 * afterwards is treated as cancelled.
	 */
	private volatile boolean cancelled;
	/**
	 * Replaced by each load and save; onDestroy and CANCEL flag the current one through
	 * cancelReason.
	 */
	private volatile PlaylistStorage storage;

	public Podcast7935_PlaylistManager() {
		super("Podcast7935_PlaylistManager");
	}

	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}
	
	/**
	 * Returns the stored playlist only when its timestamp is no older than maxAgeMillis; a zero or
	 * negative maxAgeMillis turns the age check off. Otherwise it returns null, recording STALE,
	 * NOT_FOUND or ERROR_LOADING where one applies and leaving the status unchanged when storage
	 * reports a cancel or an error.
	 */
	private Playlist loadPlaylist(final String filename, final long maxAgeMillis) {

		Playlist playlist = null;
		storage = new PlaylistStorage();

		if (storage != null) {

			try {

				// Read before load, so the time spent reading the file does not count toward its
				// age.
				final long now = System.currentTimeMillis();
				storage.load(this, filename);

				if (!storage.isCancelled() && !storage.hasError()) {

					final long ageMillis = now - storage.timestamp;

					// A timestamp in the future gives a negative age and counts as stale too.
					// Example: with maxAgeMillis 86400000, a file written 90000000 ms ago is STALE
					// and one written 3600000 ms ago is FRESH.
					if ((maxAgeMillis > 0)
							&& ((ageMillis < 0) || (ageMillis > maxAgeMillis)))
						updateStatus(PlaylistStatus.STALE);
					else {
						playlist = storage.getPlaylist(this);
						updateStatus(PlaylistStatus.FRESH);
					}
				}

			} catch (FileNotFoundException e) {
				updateStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				updateStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Returns the status last committed by updateStatus, or UNKNOWN if none has been stored.
	 * valueOf throws IllegalArgumentException if the stored string names no PlaylistStatus
	 * constant.
	 */
	static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
		
		PlaylistStatus status = PlaylistStatus.UNKNOWN;

		final SharedPreferences prefs = contextWrapper.getSharedPreferences(
				"com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager",
				Context.MODE_PRIVATE);

		if (prefs != null) {
			if (prefs.contains("STATUS"))
				status = PlaylistStatus.valueOf(prefs.getString("STATUS",	status.name()));
		}

		return status;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Podcast7935_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	/**
	 * Writes the playlist and broadcasts PLAYLIST_SAVED with the filename. A null playlist, a null
	 * or empty filename, or an IOException ends instead in ERROR_SAVING and an ERROR broadcast.
	 */
	private void savePlaylist(final Playlist playlist, final String filename) {

		if ((playlist == null) || (filename == null)
				|| "".equals(filename)) {
			
			updateStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {

			updateStatus(PlaylistStatus.SAVING);

			storage = new PlaylistStorage(playlist);

			if (storage != null) {
				try {
					storage.save(this, filename);
					updateStatus(PlaylistStatus.SAVED);

					final Intent intent = new Intent();
					intent.setAction("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(
							"com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME",
							filename);
					this.sendBroadcast(intent);

				} catch (IOException e) {
					e.printStackTrace();
					updateStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}
	
	/**
	 * Keeps the field and the preference in step. commit writes synchronously, so the value is
	 * stored before the next broadcast goes out, and a receiver that calls readStatus sees it.
	 */
	private void updateStatus(final PlaylistStatus status) {

		this.status = status;

		final SharedPreferences prefs = getSharedPreferences(
				"com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager",
				Context.MODE_PRIVATE);

		if (prefs != null) {
			final SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}
	
	/**
	 * The STATUS extra carries the current field value, so each caller sets the error status with
	 * updateStatus first.
	 */
	private void broadcastError(final String filename, final String playlistId) {

			final Intent intent = new Intent();
			intent.setAction("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.ERROR");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.putExtra(
					"com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS",
					status.name());

			if (filename != null)
				intent.putExtra(
						"com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME",
						filename);

			if (playlistId != null)
				intent.putExtra(
						"com.mivorio.dev128364.app130095.PlaylistManager.extra.PLAYLIST_ID",
						playlistId);

			this.sendBroadcast(intent);
	}
	
	static boolean isExpanding(final ContextWrapper contextWrapper) {
		return (readStatus(contextWrapper) == PlaylistStatus.EXPANDING);
	}

	static boolean isBusyLoading(final ContextWrapper contextWrapper) {
		
		final PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.LOADING) || (status == PlaylistStatus.EXPANDING));
	}

	/**
	 * EXPANDING counts as busy saving because an EXPAND can end in a save when
	 * SAVE_AFTER_EXPANDING is set.
	 */
	static boolean isBusySaving(final ContextWrapper contextWrapper) {
		
		final PlaylistStatus status = readStatus(contextWrapper);
		return ((status == PlaylistStatus.SAVING) || (status == PlaylistStatus.EXPANDING));
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {

		// Storage is not flagged while a save is running; only other storage work is marked as
		// cancelled.
		if (status != PlaylistStatus.SAVING) {

			if ((storage != null) && (storage.isPending() || storage.isRunning())) 
				storage.cancelReason = CancelReason.CANCELLED;
		}
		
		if ((expander != null) && (expander.isPending() || expander.isRunning())) 
			expander.cancel();

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();

			if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.action.LOAD"
					.equals(action)) {

				updateStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME");
				// Defaults to 86400000 ms; sending 0 or a negative value accepts a file of any
				// age.
				final long maxAgeMillis = intent
						.getLongExtra(
								"com.mivorio.dev128364.app130095.PlaylistManager.extra.MAX_AGE_MILLISECS",
								86400000); // 24 hours

				if ((filename == null) || "".equals(filename)) {
					updateStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {

					final Playlist playlist = loadPlaylist(filename, maxAgeMillis);

					// Checked after loadPlaylist, so a CANCEL that arrived during the load
					// overrides its result even when a playlist was read.
					if (cancelled || (storage != null && storage.isCancelled())
							|| (expander != null && expander.isCancelled())) {
						updateStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {

						if (playlist != null) {
							if (playlist != null) {

								final Intent broadcastIntent = new Intent();
								broadcastIntent.setAction("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_LOADED");
								broadcastIntent
										.addCategory(Intent.CATEGORY_DEFAULT);
								// Stored before the broadcast so that receivers can fetch it with
								// getCurrentPlaylist.
								currentPlaylist = playlist;
								broadcastIntent
										.putExtra(
												"com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME",
												filename);
								this.sendBroadcast(broadcastIntent);
							}
							
						} else {

							// The STATUS extra tells receivers why: STALE, NOT_FOUND,
							// ERROR_LOADING, or still LOADING when storage reported an error.
							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							broadcastIntent
									.putExtra(
											"com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS",
											status.name());
							broadcastIntent
									.putExtra(
											"com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME",
											filename);
							this.sendBroadcast(broadcastIntent);
						}
					}
				}

			} else if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.action.EXPAND"
					.equals(action)) {

				updateStatus(PlaylistStatus.EXPANDING);

				// Taken once, so a setCurrentPlaylist call during expansion cannot change the
				// source midway.
				final Playlist playlistToExpand = currentPlaylist;
				String currentPlaylistId = null;
				Playlist playlist = null;

				if (playlistToExpand != null) {

					currentPlaylistId = playlistToExpand.getId();

					// A missing extra leaves the id at 0, and getStringArray throws
					// Resources.NotFoundException for it, so callers supply all four array ids.
					final int filesResId = intent
							.getIntExtra(
									"com.mivorio.dev128364.app130095.PlaylistManager.extra.FILES_RES_ID",
									0);

					final int titlesResId = intent
							.getIntExtra(
									"com.mivorio.dev128364.app130095.PlaylistManager.extra.TITLES_RES_ID",
									0);

					final int descriptionsResId = intent
							.getIntExtra(
									"com.mivorio.dev128364.app130095.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
									0);

					final int trackTypesResId = intent
							.getIntExtra(
									"com.mivorio.dev128364.app130095.PlaylistManager.extra.TRACK_TYPES_RES_ID",
									0);

					final String filename = intent
							.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME");
					
					// A null filename passes this check; savePlaylist then rejects it with
					// ERROR_SAVING.
					final boolean saveAfterExpanding = (!"".equals(filename) && intent
							.getBooleanExtra(
									"com.mivorio.dev128364.app130095.PlaylistManager.extra.SAVE_AFTER_EXPANDING",
									false));

					if (cancelled) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, playlistToExpand.getId());
						// Reported once here: nothing was built, so the checks below would report it
						// again as ERROR_EXPANDING.
						return;
						
					} else if (playlistToExpand != null) {
						
						Resources res = getResources();						
						if (res != null) {
							
							expander = new PlaylistBuilder(
									playlistToExpand.getId(), playlistToExpand.getTitle());
							if (expander != null) {
								
								String[] files = res.getStringArray(filesResId);
								String[] titles = res.getStringArray(titlesResId);
								String[] descriptions = res.getStringArray(descriptionsResId);
								String[] trackTypes = res.getStringArray(trackTypesResId);
								
								// Builds a new playlist that keeps the source's id, title and
								// metadata, with tracks taken from the four resource arrays.
								playlist = expander
										.setDescription(playlistToExpand.getDescription())
										.setAuthor(playlistToExpand.getAuthor())
										.setImageUrl(playlistToExpand.getImageUrl())
										.setCategory(playlistToExpand.getCategory())
										.addTracks(files, titles, descriptions, trackTypes)
										.build();
							}
						}
					}

					// A builder cancelled during build overrides any result it produced.
					if ((expander != null) && expander.isCancelled()) {
						updateStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, currentPlaylistId);
						
					} else if (playlist != null) {
						updateStatus(PlaylistStatus.EXPANDED);
						
						if (playlist != null) {

							final Intent broadcastIntent = new Intent();
							broadcastIntent.setAction("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							broadcastIntent
									.addCategory(Intent.CATEGORY_DEFAULT);
							currentPlaylist = playlist;
							broadcastIntent
									.putExtra(
											"com.mivorio.dev128364.app130095.PlaylistManager.extra.PLAYLIST_ID",
											playlist.getId());
							this.sendBroadcast(broadcastIntent);
						}

						// Runs after PLAYLIST_EXPANDED is sent, in the same worker call, so the
						// status moves on from EXPANDED to SAVING and then to SAVED or
						// ERROR_SAVING.
						if (saveAfterExpanding) 
							savePlaylist(playlist, filename);
						
					} else {
						updateStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, currentPlaylistId);
					}

				} else {

					// With no playlist to expand, there is no id to put in the error broadcast.
					updateStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}

			} else if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.action.SAVE"
					.equals(action)) {

				// savePlaylist sets SAVING again itself; a null currentPlaylist ends in
				// ERROR_SAVING.
				updateStatus(PlaylistStatus.SAVING);
				savePlaylist(currentPlaylist, intent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.FILENAME"));

			} else if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.action.CANCEL"
					.equals(action)) {

				// Nothing to do
			}
		}
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {

		if (intent != null) {

			final String action = intent.getAction();

			if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.action.CANCEL"
					.equals(action)) {

				// Runs on the main thread as soon as CANCEL is sent, while onHandleIntent may
				// still be busy with an earlier intent; the fields are volatile so the worker sees
				// these writes.
				cancelled = true;

				if (storage != null) 
					storage.cancelReason = CancelReason.CANCELLED;

				if (expander != null) 
					expander.cancel();

				// Asks the system to stop the service, which leads to onDestroy.
				stopSelf();
			}
		}

		return super.onStartCommand(intent, flags, startId);
	}
}
