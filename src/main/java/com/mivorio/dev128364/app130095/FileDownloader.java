package com.mivorio.dev128364.app130095;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

/**
 * A simple IntentService for downloading files.
 * <p/>
 * Commands
 * ========
 * This service accepts the following intents.
 * <dl>
 * <dt>Any intent without ACTION_CANCEL</dt>
 * <dd>Starts a download. The following extras must also be provided:
 * <ul>
 * <li>FROM_URI - Location of file to download</li>
 * <li>TO_PATH - Where to save download
 * <ul><li>If the target specifies a directory (that exists), a filename guessed from FROM_URI
 * will be used as the destination filename.</li>
 * <li>If the target specifies a file, that filename is used (as-is).</li>
 * </ul>
 * </li>
 * </ul>
 * <p/>
 * Optional extras:
 * <ul>
 * <li>ACCEPT_HEADER - What HTTP accept header to send</li>
 * <li>UNACCEPTABLE_MIME_TYPES - List of unacceptable MIME types</li>
 * <li>OVERWRITE - Overwrite existing files (true by default)</li>
 * <li>AUTOPLAY - Passed on with the DOWNLOADED broadcast (false by default)</li>
 * </ul>
 * </dd>
 * <dt>ACTION_CANCEL</dt>
 * <dd>Stops download.</dd>
 * </dl>
 * <p/>
 * Broadcasts:<dl>
 * <dt>com.mivorio.dev128364.app130095.FileDownloader.broadcast.DOWNLOADING</dt><dd>Download has started</dd>
 * <dt>com.mivorio.dev128364.app130095.FileDownloader.broadcast.CANCELLED</dt><dd>Download was cancelled</dd>
 * <dt>com.mivorio.dev128364.app130095.FileDownloader.broadcast.DOWNLOADED</dt><dd>Download has completed successfully</dd>
 * <dt>com.mivorio.dev128364.app130095.FileDownloader.broadcast.ERROR</dt><dd>Error during download</dd>
 * <dt>com.mivorio.dev128364.app130095.FileDownloader.broadcast.PROGRESS</dt><dd>Download progress</dd>
 * </dl>
 */
public class FileDownloader extends IntentService {
	
	/**
	 * Written on the main thread by onStartCommand and onDestroy and read on the IntentService
	 * worker thread, hence volatile. Nothing in this class resets it to false.
	 */
	private volatile boolean cancelled;
	/** Set by a cancel request, which sends CANCELLED itself, so the worker does not send it again. */
	private volatile boolean cancelReported;
	/**
	 * Read on the main thread by onStartCommand to match a cancel request against the download in
	 * progress.
	 */
	private volatile String currentUri;
	
	/**
	 * Kept in a field so that cancel requests and onDestroy can flag the running task.
	 */
	DownloadTask task;

	// actions
	public static final String ACTION_CANCEL = "com.mivorio.dev128364.app130095.FileDownloader.action.CANCEL";

	// extras
	public static final String EXTRA_FROM_URI = "com.mivorio.dev128364.app130095.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.mivorio.dev128364.app130095.extra.TO_PATH";
	public static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev128364.app130095.extra.ACCEPT_HEADER";
	public static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev128364.app130095.extra.UNACCEPTABLE_MIME_TYPES";
	public static final String EXTRA_OVERWRITE = "com.mivorio.dev128364.app130095.extra.OVERWRITE";
	public static final String EXTRA_PROGRESS_BYTES = "com.mivorio.dev128364.app130095.extra.PROGRESS_BYTES";
	public static final String EXTRA_TOTAL_BYTES = "com.mivorio.dev128364.app130095.extra.TOTAL_BYTES";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE";
	public static final String EXTRA_AUTOPLAY = "com.mivorio.dev128364.app130095.extra.AUTOPLAY";

	// broadcasts
	public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev128364.app130095.FileDownloader.broadcast.DOWNLOADING";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev128364.app130095.FileDownloader.broadcast.CANCELLED";
	public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev128364.app130095.FileDownloader.broadcast.DOWNLOADED";
	public static final String BROADCAST_ERROR = "com.mivorio.dev128364.app130095.FileDownloader.broadcast.ERROR";
	public static final String BROADCAST_PROGRESS = "com.mivorio.dev128364.app130095.FileDownloader.broadcast.PROGRESS";

	public FileDownloader() {
		super("FileDownloader");
	}
	
	/**
	 * @param uri Location of download
	 * @param path Where to save download
	 * @param accept Accept-type header, or null
	 * @param unacceptable Invalid MIME types
	 * @param overwrite Whether an existing file is downloaded again
	 */
	private File downloadFile(String uri, String path, String accept, Collection<String> unacceptable, boolean overwrite) {
		if ( uri == null || path == null ) return null;
		File target = new File(path);
		// A directory target gets a filename guessed from the URI. Any other path is used as the
		// file itself.
		if ( target.isDirectory() ) {
			String name = URLUtil.guessFileName(uri, null, null);
			if ( name == null ) {
				throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
			}
			target = new File(target, name);
		}
		// An existing file is returned without sending DOWNLOADING, and onHandleIntent still
		// reports it as DOWNLOADED.
		if ( !overwrite && target.exists() ) {
			// We already have this
			return target;
		}
		// Keeps the Wi-Fi radio awake for the length of the download.
		WifiManager.WifiLock lock = ((WifiManager)getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Mivorio-FileDownloader");
		try {
			if ( lock != null ) {
				// With reference counting off, the single release in finally frees the lock
				// however often it was acquired.
				lock.setReferenceCounted(false);
				try {
					lock.acquire();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
			String targetPath = target.getAbsolutePath();
			Intent starting = new Intent();
			starting.setAction(BROADCAST_DOWNLOADING);
			starting.addCategory(Intent.CATEGORY_DEFAULT);
			starting.putExtra(EXTRA_FROM_URI, uri);
			starting.putExtra(EXTRA_TO_PATH, targetPath);
			sendBroadcast(starting);
			task = new DownloadTask(this, uri);
			DownloadTask currentTask = task;
			if ( uri == null ) {
				throw new IllegalArgumentException("spec cannot be null");
			}
			HttpURLConnection connection = HttpDownloader.openConnection(uri, accept, null, 30000, 60000);
			if ( connection != null ) {
				if ( unacceptable != null && HttpDownloader.hasUnacceptableContentType(connection, unacceptable) ) {
					// FileNotFoundException is an IOException, so a rejected content type takes
					// the ERROR broadcast path below.
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				HttpDownloader.download(connection, target, currentTask);
			}
		} catch (IOException e) {
			e.printStackTrace();
			broadcastError(uri, e.getMessage());
			// Returning null makes onHandleIntent skip the DOWNLOADED broadcast.
			return null;
		} finally {
			// Runs on every exit path, so the lock is never left held after this method returns.
			if ( lock != null && lock.isHeld() ) {
				lock.release();
			}
		}
		return target;
	}
	
	private void broadcastCancelled(String uri) {
		Intent cancelled = new Intent();
		cancelled.setAction(BROADCAST_CANCELLED);
		cancelled.putExtra(EXTRA_FROM_URI, uri);
		cancelled.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(cancelled);
	}
	
	private void broadcastError(String uri, String message) {
		Intent error = new Intent();
		error.setAction(BROADCAST_ERROR);
		error.addCategory(Intent.CATEGORY_DEFAULT);
		error.putExtra(EXTRA_FROM_URI, uri);
		error.putExtra(EXTRA_ERROR_MESSAGE, message);
		sendBroadcast(error);
	}
	
	final void broadcastProgress(String uri, long progress, long total) {
		Intent progressIntent = new Intent();
		progressIntent.setAction(BROADCAST_PROGRESS);
		progressIntent.addCategory(Intent.CATEGORY_DEFAULT);
		progressIntent.putExtra(EXTRA_FROM_URI, uri);
		progressIntent.putExtra(EXTRA_PROGRESS_BYTES, progress);
		progressIntent.putExtra(EXTRA_TOTAL_BYTES, total);
		sendBroadcast(progressIntent);
	}

	@Override
	public void onDestroy() {
		// Flags both the service and any running task, so the download loop can see that the
		// service is going away.
		cancelled = true;
		if ( task != null ) {
			task.cancelled = true;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// Assumes we have a valid Intent
		currentUri = intent.getStringExtra(EXTRA_FROM_URI);
		final String path = intent.getStringExtra(EXTRA_TO_PATH);
		final String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
		final ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
		// Overwrite defaults to true, so an existing file is downloaded again unless the caller
		// says otherwise.
		final boolean overwrite = intent.getBooleanExtra(EXTRA_OVERWRITE, true);
		if ( currentUri == null || path == null ) {
			broadcastError(currentUri, getString(R.string.error_invalid_parameters));
			return;
		}
		File downloaded = downloadFile(currentUri, path, accept, unacceptable, overwrite);
		// Cancellation is checked first, so a cancelled download reports CANCELLED even when a
		// file was returned: here, unless the cancel request has already sent it.
		if ( cancelled ) {
			if ( !cancelReported ) {
				broadcastCancelled(currentUri);
			}
		} else if ( downloaded != null ) {
			boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
			Intent completed = new Intent();
			completed.setAction(BROADCAST_DOWNLOADED);
			completed.addCategory(Intent.CATEGORY_DEFAULT);
			completed.putExtra(EXTRA_FROM_URI, currentUri);
			completed.putExtra(EXTRA_TO_PATH, downloaded.getAbsolutePath());
			completed.putExtra(EXTRA_AUTOPLAY, autoplay);
			sendBroadcast(completed);
		}
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		if ( intent != null ) {
			final String action = intent.getAction();
			if ( action != null ) {
				if ( action.equals(ACTION_CANCEL) ) {
					final String fromUri = intent.getStringExtra(EXTRA_FROM_URI);
					// A cancel request with no URI stops whatever is running. An empty URI never
					// matches. Any other URI must equal the current download.
					if ( fromUri == null  || ( fromUri.length() > 0 && fromUri.equals(currentUri) ) ) {
						cancelReported = true;
						cancelled = true;
						if ( task != null ) {
							task.cancelled = true;
						}
						broadcastCancelled(currentUri);
						stopSelf();
					}
					// A cancel is not queued for onHandleIntent, which would take it for a download.
					return START_NOT_STICKY;
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
