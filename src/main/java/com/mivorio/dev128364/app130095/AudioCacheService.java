/*
 * Keeps a per-URL audio cache map inside an Android service and drives downloads, deletions and
 * the saving and loading of that map. Requests come in through onStartCommand intents or the
 * CacheStore methods of a bound client, and the CacheStore methods forward to cacheMap. The work
 * itself is handed by startService to FileDownloader, AudioCacheSaver and AudioCacheLoader. Their
 * result broadcasts come back to the four receivers registered in onCreate, which update cacheMap
 * and the saving and loading fields, then rebroadcast under this class's own actions. Switching
 * cache files is ordered: the loaded file is saved first, and the saver receiver loads pendingFile
 * once that save ends.
 */
package com.mivorio.dev128364.app130095;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

/**
 * Each CacheStore override forwards to cacheMap and, while cacheMap is null (after onDestroy),
 * returns a fixed default instead: empty string, false, -1, CacheState.NONE or CacheItem.empty().
 */
public class AudioCacheService extends Service implements CacheStore
{
	private final Handler handler = new Handler();
	
	/**
	 * The whole map is replaced when the loader reports LOADED and set to null in onDestroy, so
	 * holding a reference to it across those events gives a stale map.
	 */
	CacheStore cacheMap = new AudioCacheMap();
	
	@Override
	public final CacheItem getItem(String key) {
		return cacheMap != null ? cacheMap.getItem(key) : CacheItem.empty();
	}
	
	@Override
	public final String getCacheDirectory() {
		return cacheMap != null ? cacheMap.getCacheDirectory() : "";
	}

	CacheListener listener = null;
	
	/**
	 * Only stored here. The map itself gets a CacheMapListener for this service in onCreate and
	 * after each load, not this listener.
	 */
	@Override
	public final void setListener(CacheListener listener) {
		this.listener = listener;
	}
	
	@Override
	public final void setProgress(String key, int progress) {
		if(cacheMap != null) {
			cacheMap.setProgress(key, progress);
		}
	}

	@Override
	public final void setProgressStatus(String key, int progress, CacheState status) {
		if(cacheMap != null) {
			cacheMap.setProgressStatus(key, progress, status);
		}
	}

	@Override
	public final void setStatus(String key, CacheState status) {
		if(cacheMap != null) {
			cacheMap.setStatus(key, status);
		}
	}

	@Override
	public final void setFilePath(String key, String filePath) {
		if(cacheMap != null) {
			cacheMap.setFilePath(key, filePath);
		}
	}

	@Override
	public final void setCached(String key, boolean isCached) {
		if(cacheMap != null) {
			cacheMap.setCached(key, isCached);
		}
	}

	@Override
	public final boolean contains(String key) {
		boolean result = false;
		
		if (cacheMap != null) {
			result = cacheMap.contains(key);
		}
				
		return result;
	}

	@Override
	public final boolean isCached(String key) {
		boolean result = false;
		
		if (cacheMap != null) {
			result = cacheMap.isCached(key);
		}
				
		return result;
	}
	
	@Override
	public final int getProgress(String key) {
		// -1 is what callers get when no map exists, so it must stay outside the range of real
		// progress values the map returns.
		int result = -1;
		
		if (cacheMap != null) {
			result = cacheMap.getProgress(key);
		}
		
		return result;
	}
	
	@Override
	public final CacheState getStatus(String key) {
		CacheState result = CacheState.NONE;
		
		if (cacheMap != null) {
			result = cacheMap.getStatus(key);
		}
		
		return result;
	}

	@Override
	public final String getFilePath(String key) {
		String result = "";
		
		if (cacheMap != null) {
			result = cacheMap.getFilePath(key);
		}
		
		return result;
	}
	
	@Override
	public final String getTitle(String key) {
		String result = "";
		
		if (cacheMap != null) {
			result = cacheMap.getTitle(key);
		}
		
		return result;
	}
	
	@Override
	public final String createFilePath(String key) {
		String result = "";
		
		if(cacheMap != null) {
			result = cacheMap.createFilePath(key);
		}
		
		return result;
	}
	
	//incoming broadcast receivers
	private FileDownloaderReceiver downloaderReceiver = null;
	private AudioCacheSaverReceiver saverReceiver = null;
	private AudioCacheLoaderReceiver loaderReceiver = null;
	private PlaybackStateReceiver playbackReceiver = null;
	
	//audio file caching params
	boolean saving;
	/**
	 * Name of the save in flight, or empty. saveCache skips a request for this same name, and the
	 * saver receiver acts only on broadcasts whose FILENAME equals it.
	 */
	String savingFile;
	boolean loading;
	/**
	 * Name of the load in flight, or empty; used by loadCache and the loader receiver the same way
	 * savingFile is used for saves.
	 */
	String loadingFile;
	/**
	 * File the current map was loaded from. It stays empty until the first LOADED broadcast, and
	 * while it is empty the saveCache in onDestroy writes nothing, because saveCache rejects empty
	 * names.
	 */
	String loadedFile = "";
	/**
	 * File to load once the current save finishes; set by switchCacheFile and cleared by the saver
	 * receiver, loadCache or the loader receiver.
	 */
	String pendingFile = "";
	
	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true asks Android to call onRebind, not onBind, when clients bind again after
		// all have unbound.
		return true;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder<AudioCacheService>(this);
	}
	
    @Override
	public void onCreate() {
    	// The field initializer already built a map, so this keeps it, replacing only a null or
    	// the AudioCacheMap.EMPTY sentinel. The listener is attached here because the map reports
    	// its changes through it.
    	cacheMap = (cacheMap == null || cacheMap == AudioCacheMap.EMPTY ? new AudioCacheMap() : cacheMap);
    	cacheMap.setListener(new CacheMapListener(this));
    	
    	// Each receiver is created and registered only while its field is null; onDestroy
    	// unregisters it and nulls the field, so a later onCreate registers it again without
    	// duplicates.
    	if ( downloaderReceiver == null ) {
	    	IntentFilter downloaderFilter = new IntentFilter(FileDownloader.BROADCAST_DOWNLOADED);
	    	downloaderFilter.addAction(FileDownloader.BROADCAST_DOWNLOADING);
	    	downloaderFilter.addAction(FileDownloader.BROADCAST_CANCELLED);
	    	downloaderFilter.addAction(FileDownloader.BROADCAST_ERROR);
	    	downloaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	downloaderReceiver = new FileDownloaderReceiver(this);
	    	
	    	if ( downloaderReceiver != null ) {
	    		registerAppReceiver(downloaderReceiver, downloaderFilter);
	    	}
    	}
		
		if ( saverReceiver == null ) {
	    	IntentFilter saverFilter = new IntentFilter(AudioCacheSaver.BROADCAST_SAVED);
	    	// The cancel action is a literal string, not a constant; AudioCacheSaverReceiver
	    	// compares against the same literal, so the two must be changed together.
	    	saverFilter.addAction("com.mivorio.dev128364.app130095.AudioCacheSaver.broadcast.CANCELLED");
	    	saverFilter.addAction(AudioCacheSaver.BROADCAST_ERROR);
	    	saverFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	saverReceiver = new AudioCacheSaverReceiver(this);
	    	
	    	if ( saverReceiver != null ) {
	    		registerAppReceiver(saverReceiver, saverFilter);
	    		
	    		// The save state is reset only when the receiver is newly registered, so a save
	    		// cannot look in flight with nobody listening for its result.
	    		saving = false;
	    		savingFile = "";
	    	}
		}
		
		if ( loaderReceiver == null ) {
	    	IntentFilter loaderFilter = new IntentFilter(AudioCacheLoader.BROADCAST_LOADED);
	    	// Same literal pairing as the saver: AudioCacheLoaderReceiver checks this exact
	    	// string.
	    	loaderFilter.addAction("com.mivorio.dev128364.app130095.AudioCacheLoader.broadcast.CANCELLED");
	    	loaderFilter.addAction(AudioCacheLoader.BROADCAST_ERROR);
	    	loaderFilter.addCategory(Intent.CATEGORY_DEFAULT);
	    	loaderReceiver = new AudioCacheLoaderReceiver(this);
	    	
	    	if ( loaderReceiver != null ) {
	    		registerAppReceiver(loaderReceiver, loaderFilter);
	    		
	    		loading = false;
	    		loadingFile = "";
	    	}
		}

		if ( playbackReceiver == null ) {
			// Listens for the player's state changes, so that the map's status tracks playback as
			// well as caching.
			IntentFilter playbackFilter = new IntentFilter(AudioService.BROADCAST_STATE_CHANGED);
			playbackFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playbackReceiver = new PlaybackStateReceiver(this);
			registerAppReceiver(playbackReceiver, playbackFilter);
		}
	}
	
	/**
	 * All four receivers are registered through here, so each gets the same export restriction on
	 * every Android version.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// From Android 13 an export flag is passed. RECEIVER_NOT_EXPORTED limits these receivers
		// to broadcasts sent from this app; before that, the app's signature permission does.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, filter, BROADCAST_PERMISSION, null);
		}
	}
	
	@Override
	public void onDestroy() {
		//release the downloader broadcast receiver
		if ( downloaderReceiver != null ) {
			// The receivers are unregistered before the final saveCache below, so the SAVED,
			// CANCELLED or ERROR broadcast for that save is not seen by this instance.
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		
		if ( saverReceiver != null ) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			
			saving = false;
			savingFile = "";
		}
		
		if ( loaderReceiver != null ) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			
			loading = false;
			loadingFile = "";
		}

		if ( playbackReceiver != null ) {
			unregisterReceiver(playbackReceiver);
			playbackReceiver = null;
		}
		
		//save the current state
		saveCache(loadedFile);
		
		// saveCache above has already put the map into the saver intent and started the saver.
		// Only after that is the listener detached and the map dropped.
		if(cacheMap != null) {
			cacheMap.setListener(null);
		}
		
		// From here on, every CacheStore call returns its default, and queueDownload, deleteAudio
		// and cancelDownload do nothing.
		cacheMap = null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent.getAction();
		// Each branch compares the action by equals; an action matching none of them just returns
		// START_NOT_STICKY.
		if ( action.equals(AudioCacheService.ACTION_START) ) {
			//nothing to do for this action
		} else if ( action.equals(AudioCacheService.ACTION_SAVE_CACHE) ) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			// A missing or empty name falls back to DEFAULT_FILENAME. For example, a SAVE_CACHE
			// intent without EXTRA_FILENAME saves to that default file.
			if ( fileName == null || fileName.length() == 0 ) {
				fileName = DEFAULT_FILENAME;
			}
			
			saveCache(fileName);
		} else if ( action.equals(AudioCacheService.ACTION_LOAD_CACHE) ) {
			String fileName = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if ( fileName == null || fileName.length() == 0 ) {
				fileName = DEFAULT_FILENAME;
			}
			
			loadCache(fileName);
		} else if ( action.equals(AudioCacheService.ACTION_SET_ITEM) ) {
			//nothing to do for this action
		} else if ( action.equals(AudioCacheService.ACTION_DOWNLOAD) ) {
			String fromUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			boolean overwrite = intent.getBooleanExtra(AudioCacheService.EXTRA_OVERWRITE, false);
			boolean autoPlay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
			// The boolean from queueDownload is not passed back to the sender; the outcome arrives
			// later as a broadcast.
			queueDownload(fromUrl, overwrite, autoPlay);
		} else if ( action.equals(AudioCacheService.ACTION_DELETE) ) {
			String fromUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			deleteAudio(fromUrl);
		}
		
		// With START_NOT_STICKY, Android does not recreate the service after killing it unless new
		// start intents are waiting.
		return Service.START_NOT_STICKY;
	}
	
	private static final String DEFAULT_FILENAME = "com.mivorio.dev128364.app130095_cache.dat";
	
	/**
	 * A second request for the name already being saved is dropped. For example, with "a" in
	 * flight, saveCache("a") does nothing, while saveCache("b") starts a second save and
	 * savingFile becomes "b". The cast requires cacheMap to be an AudioCacheMap, since that is the
	 * type put into the intent.
	 */
	final void saveCache(String fileName) {
		if(fileName != null && fileName.length() > 0) {
			if(cacheMap != null && !fileName.equals(savingFile)) {
				// run the audio cache saving service with the cache class our file name and state
				Intent saveService = new Intent(this, AudioCacheSaver.class);
				saveService.putExtra(AudioCacheService.EXTRA_AUDIO_CACHE, (AudioCacheMap)cacheMap);
				saveService.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
				
				// savingFile is set before the saver starts, so its result broadcast finds a
				// matching name in AudioCacheSaverReceiver.
				saving = true;
				savingFile = fileName;
				
				startService(saveService);
			}
		}
	}
	
	/**
	 * Dropped when the name is null, empty or already loading. On a start it clears pendingFile if
	 * pendingFile names the same file, so that file is not loaded twice.
	 */
	final void loadCache(String fileName) {
		if(fileName != null && fileName.length() > 0) {
			if(cacheMap != null && !fileName.equals(loadingFile)) {
				// run the audio cache loading service with our file name
				Intent loadService = new Intent(this, AudioCacheLoader.class);
				loadService.putExtra(AudioCacheService.EXTRA_FILENAME, fileName);
				
				loading = true;
				loadingFile = fileName;
				
				startService(loadService);
				
				if(fileName.equals(pendingFile)) {
					pendingFile = "";
				}
			}
		}
	}
	
	/**
	 * Sends no download request: it only rebroadcasts a finished download as this class's
	 * BROADCAST_DOWNLOADED, with the URL, path and autoplay flag from FileDownloaderReceiver.
	 */
	final void downloadAudio(String fromUrl, String toPath, boolean autoPlay) {
		//post an intent with the from url and to path broadcast parameters
		Intent intent = new Intent();
		intent.setAction(AudioCacheService.BROADCAST_DOWNLOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUrl);
		intent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
		intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoPlay);
		
		sendBroadcast(intent);
	}
	
	/**
	 * Returns true if the file is already cached or a download was started. It returns false for a
	 * null or empty URL, a null map, or unavailable external storage. With overwrite false and a
	 * cached entry whose file exists, it sets READY and sends ALREADY_IN_CACHE without
	 * downloading. If that file is missing, or overwrite is true, it falls through to a new
	 * download.
	 */
	public final boolean queueDownload(String fromUrl, boolean overwrite, boolean autoPlay) {
		boolean result = false;
		
		if(cacheMap != null && fromUrl != null && fromUrl.length() > 0) {
			//if the cache already holds this file then don't just let it be overwritten...
			if(!overwrite && cacheMap.isCached(fromUrl)) {
				String path = cacheMap.getFilePath(fromUrl);
				File file = new File(path);
				
				if(file.exists()) {
					result = true;
					// READY is set before ALREADY_IN_CACHE is sent, so a listener that reads the
					// status on receipt sees the entry as usable.
					cacheMap.setStatus(fromUrl, CacheState.READY);
					
					//post an intent with the from url and to path broadcast parameters
					Intent intent = new Intent();
					intent.setAction(AudioCacheService.BROADCAST_ALREADY_IN_CACHE);
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUrl);
					intent.putExtra(AudioCacheService.EXTRA_TO_PATH, path);
					intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoPlay);
					
					sendBroadcast(intent);
				}
			}
			
			if(result == false && StorageUtils.isExternalStorageAvailable()) {
				//mark this key as queued
				cacheMap.setStatus(fromUrl, CacheState.QUEUED);
				
				//create the cache directory if it does not exist already
				File cacheDirectory = new File(cacheMap.getCacheDirectory());
				// The boolean result of mkdirs is ignored; if the directory could not be made, the
				// download service receives a path it cannot write.
				cacheDirectory.mkdirs();
				
				//populate the destination path for later retrieval/deletion
				String path = cacheMap.createFilePath(fromUrl);
				// The new path is stored before the download starts, so deleteAudio and the
				// receivers can find the file later through the map.
				cacheMap.setFilePath(fromUrl, path);
				
				// run the file download service
				Intent intent = new Intent(this, FileDownloader.class);
				intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUrl);
				intent.putExtra(AudioCacheService.EXTRA_TO_PATH, cacheMap.getFilePath(fromUrl));
				intent.putExtra(FileDownloader.EXTRA_ACCEPT_HEADER, "audio/*");
				intent.putExtra(AudioCacheService.EXTRA_AUTOPLAY, autoPlay);
				// The downloader always gets overwrite false; the caller's overwrite flag only
				// decides whether the cached-file check above runs.
				intent.putExtra(AudioCacheService.EXTRA_OVERWRITE, false);
				
				ArrayList<String> unacceptableMimeTypes = new ArrayList<String>();
				
				unacceptableMimeTypes.add("text/html");
				intent.putStringArrayListExtra(FileDownloader.EXTRA_UNACCEPTABLE_MIME_TYPES, unacceptableMimeTypes);
				
				startService(intent);
				
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * Only an entry in DOWNLOADING gets a cancel request sent to FileDownloader. QUEUED and every
	 * other status are left alone. The status becomes CANCELLED only when the downloader's
	 * CANCELLED broadcast reaches FileDownloaderReceiver.
	 */
	public final void cancelDownload(String fromUrl) {
		if(cacheMap != null && fromUrl != null && fromUrl.length() > 0) {
			//get the current status from the map
			CacheState status = cacheMap.getStatus(fromUrl);

			if(status != CacheState.QUEUED) {
				if(status == CacheState.DOWNLOADING) {
					// run the FileDownloader cancel download action
					Intent intent = new Intent(FileDownloader.ACTION_CANCEL, null, getApplicationContext(), FileDownloader.class);
					intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUrl);
					
					startService(intent);
				}
			}
		}
	}
	
	/**
	 * Returns true for any cached entry once external storage is available, even when its path is
	 * empty and nothing is deleted. An existing file is removed by FileDeleteTask, with a
	 * FileDeleteCallback holding the URL and path. A cached entry whose file is gone is reset to
	 * not cached and READY at once. It returns false when storage is unavailable or the entry is
	 * not cached.
	 */
	public final boolean deleteAudio(String fromUrl) {
		boolean result = false;
		
		if (cacheMap != null && fromUrl != null && fromUrl.length() > 0) {
			if(StorageUtils.isExternalStorageAvailable()) {
				if(cacheMap.isCached(fromUrl)) {
					result = true;
					
					String path = cacheMap.getFilePath(fromUrl);

					if (path != null && path.length() > 0) {
						File file = new File(path);

						if (file.exists()) {
							FileDeleteTask fileDeleteTask = new FileDeleteTask(new FileDeleteCallback(this, fromUrl, path));

							fileDeleteTask.execute(path);
						} else {
							//if the file does not exist but we believe it is already cached
							//(although it does not really matter at this point anyway because we want to delete it)
							//we should bring the cache object back into line
							cacheMap.setCached(fromUrl, false);
							
							cacheMap.setStatus(fromUrl, CacheState.READY);
						}
					}
				}
			}
		}
			
		return result;
	}
	
	/**
	 * Switches the cache map to the file fileName. With nothing loaded, it is loaded at once. With
	 * another file loaded, that file is saved first, and the saver receiver loads fileName after
	 * SAVED, CANCELLED or ERROR. With the same file, any pending switch is dropped.
	 */
	public final void switchCacheFile(String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if(loadedFile == null || loadedFile.length() == 0) {
				loadCache(fileName);
			} else if(!fileName.equals(loadedFile)) {
				pendingFile = fileName;
				// If a save of loadedFile is already in flight, saveCache skips this call, but
				// that save's result broadcast still loads pendingFile.
				saveCache(loadedFile);
				//save the current state and load the new state one when saved
			} else {
				// Requesting the file already loaded cancels an earlier switch that had not yet
				// happened.
				pendingFile = "";
			}
		}
	}

	/**
	 * The status is sent as the enum's name, so a listener can rebuild it with CacheState.valueOf.
	 */
	final void broadcastStatusChange(String fromUrl, CacheState status) {
		Intent statusIntent = new Intent();
		
		statusIntent.setAction(AudioCacheService.BROADCAST_STATUS_CHANGE);
		statusIntent.addCategory(Intent.CATEGORY_DEFAULT);
		statusIntent.putExtra(AudioCacheService.EXTRA_STATUS, status.name());
		statusIntent.putExtra(AudioCacheService.EXTRA_FILE, fromUrl);
		
		sendBroadcast(statusIntent);
	}
		
	/**
	 * The URL goes under both EXTRA_FILE and EXTRA_FROM_URI, so listeners reading either key find
	 * it.
	 */
	final void broadcastErrorMessage(String fromUrl, String errorMessage) {
		Intent intent = new Intent();
		
		intent.setAction(AudioCacheService.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_ERROR_MESSAGE, errorMessage);
		intent.putExtra(AudioCacheService.EXTRA_FILE, fromUrl);
		intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUrl);
		
		sendBroadcast(intent);
	}
	
	/**
	 * Used by the saver and loader receivers and by download errors without a message; EXTRA_FILE
	 * is empty, so listeners cannot tell which item failed.
	 */
	final void broadcastError() {
		Intent intent = new Intent();
		
		intent.setAction(AudioCacheService.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILE, "");
		
		sendBroadcast(intent);
	}
	
	
	final void broadcastDownloading(String fromUrl, String toPath) {
		//post an intent with the from url and to path broadcast parameters
		Intent intent = new Intent();
		
		intent.setAction(AudioCacheService.BROADCAST_DOWNLOADING);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUrl);
		intent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
		
		sendBroadcast(intent);
	}

	final void broadcastDeleted(String fromUrl, String toPath) {
		//post an intent with the from url and to path broadcast parameters
		Intent intent = new Intent();
		
		intent.setAction(AudioCacheService.BROADCAST_DELETED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUrl);
		intent.putExtra(AudioCacheService.EXTRA_TO_PATH, toPath);
		
		sendBroadcast(intent);
	}

	final void broadcastFileError(String file) {
		Intent intent = new Intent();
		
		intent.setAction(AudioCacheService.BROADCAST_ERROR);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILE, file);
		
		sendBroadcast(intent);
	}

	final void broadcastSaved(String file) {
		Intent intent = new Intent();
		
		intent.setAction(AudioCacheService.BROADCAST_SAVED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, file);
		
		sendBroadcast(intent);
	}

	/**
	 * Shares BROADCAST_CANCELLED with broadcastDownloadCancelled. This one carries EXTRA_FILENAME
	 * for a cache file, while the download form carries EXTRA_FROM_URI.
	 */
	final void broadcastCancelled(String file) {
		Intent intent = new Intent();
		
		intent.setAction(AudioCacheService.BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, file);
		
		sendBroadcast(intent);
	}

	/** A download cancel, with the URL as the screens read it (FROM_URI). */
	final void broadcastDownloadCancelled(String fromUrl) {
		Intent intent = new Intent();
		
		intent.setAction(AudioCacheService.BROADCAST_CANCELLED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FROM_URI, fromUrl);
		
		sendBroadcast(intent);
	}

	final void broadcastLoaded(String file) {
		Intent intent = new Intent();
		
		intent.setAction(AudioCacheService.BROADCAST_LOADED);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra(AudioCacheService.EXTRA_FILENAME, file);
		
		sendBroadcast(intent);
	}
	
	//constants intent actions sent to this intent
	public static final String ACTION_START = "com.mivorio.dev128364.app130095.AudioCache.action.START";
	public static final String ACTION_SET_ITEM = "com.mivorio.dev128364.app130095.AudioCache.action.SET_ITEM";
	public static final String ACTION_DOWNLOAD = "com.mivorio.dev128364.app130095.AudioCache.action.DOWNLOAD";
	public static final String ACTION_DELETE = "com.mivorio.dev128364.app130095.AudioCache.action.DELETE";

	public static final String ACTION_SAVE_CACHE = "com.mivorio.dev128364.app130095.AudioCache.action.SAVE_CACHE";
	public static final String ACTION_LOAD_CACHE = "com.mivorio.dev128364.app130095.AudioCache.action.LOAD_CACHE";
	
	//constants for file caching file name
	public static final String EXTRA_FILENAME = "com.mivorio.dev128364.app130095.extra.FILENAME";
	public static final String EXTRA_AUDIO_CACHE = "com.mivorio.dev128364.app130095.extra.AUDIO_CACHE";
	
	//constants broadcast intent actions
	public static final String BROADCAST_SAVED = "com.mivorio.dev128364.app130095.AudioCache.broadcast.SAVED";
	public static final String BROADCAST_CANCELLED = "com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED";
	public static final String BROADCAST_LOADED = "com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED";
	/** Held by the senders of the broadcasts this app's receivers take (a signature permission). */
	public static final String BROADCAST_PERMISSION = "com.mivorio.dev128364.app130095.permission.APP_BROADCAST";
	
	//constants broadcast intent filter actions
	public static final String BROADCAST_STATUS_CHANGE = "com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE";
	/**
	 * This class's own download actions, which clients receive; FileDownloaderReceiver listens to
	 * FileDownloader's actions instead.
	 */
	public static final String BROADCAST_DOWNLOADED = "com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED";
	public static final String BROADCAST_DOWNLOADING = "com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADING";
	public static final String BROADCAST_ERROR = "com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR";
	public static final String BROADCAST_DELETED = "com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED";
	public static final String BROADCAST_ALREADY_IN_CACHE = "com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE";
	
	//constants broadcast intent filter extra controls
	public static final String EXTRA_STATUS = "com.mivorio.dev128364.app130095.extra.STATUS";
	public static final String EXTRA_FROM_URI = "com.mivorio.dev128364.app130095.extra.FROM_URI";
	public static final String EXTRA_TO_PATH = "com.mivorio.dev128364.app130095.extra.TO_PATH";
	public static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE";
	public static final String EXTRA_FILE = "com.mivorio.dev128364.app130095.extra.FILE";
	
	public static final String EXTRA_OVERWRITE = "com.mivorio.dev128364.app130095.extra.OVERWRITE";
	public static final String EXTRA_AUTOPLAY = "com.mivorio.dev128364.app130095.extra.AUTOPLAY";

	/**
	 * Turns the downloader's four broadcasts into map status changes and rebroadcasts. A broadcast
	 * with an empty URL, or a URL not in the current map, is ignored, such as one queued before a
	 * load replaced the map.
	 */
	static class FileDownloaderReceiver extends BroadcastReceiver {
	
		final AudioCacheService service;
	
		FileDownloaderReceiver(AudioCacheService service) {
			super();

			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String fromUrl;
		
			if (FileDownloader.BROADCAST_DOWNLOADING.equals(action)) {
				fromUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			
				if (fromUrl != null && fromUrl.length() > 0) {
					if ( service.cacheMap.contains(fromUrl) ) {
						String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
						// DOWNLOADING replaces the QUEUED status set by queueDownload.
						service.cacheMap.setStatus(fromUrl, CacheState.DOWNLOADING);
					
						//post an intent with the from url and to path broadcast parameters
						service.broadcastDownloading(fromUrl, path);
					}
				}
			} 
		
			if (FileDownloader.BROADCAST_DOWNLOADED.equals(action)) {
				fromUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			
				if (fromUrl != null && fromUrl.length() > 0) {
					if ( service.cacheMap.contains(fromUrl) ) {
						String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
						// The entry is marked cached before DOWNLOADED is set, so a later
						// queueDownload without overwrite finds it and answers ALREADY_IN_CACHE.
						service.cacheMap.setCached(fromUrl, true);
						service.cacheMap.setStatus(fromUrl, CacheState.DOWNLOADED);
					
						boolean autoPlay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
						// The autoplay flag travels from queueDownload through FileDownloader and
						// back here, then out in the rebroadcast.
						service.downloadAudio(fromUrl, path, autoPlay);
					}
				}
			} else if (FileDownloader.BROADCAST_CANCELLED.equals(action)) {
				fromUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			
				if (fromUrl != null && fromUrl.length() > 0) {
					if ( service.cacheMap.contains(fromUrl) ) {
						service.cacheMap.setStatus(fromUrl, CacheState.CANCELLED);
						service.broadcastDownloadCancelled(fromUrl);
					}
				}
			} else if (FileDownloader.BROADCAST_ERROR.equals(action)) {
				fromUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			
				if (fromUrl != null && fromUrl.length() > 0) {
					if ( service.cacheMap.contains(fromUrl) ) {
						service.cacheMap.setStatus(fromUrl, CacheState.ERROR);
					
						String errorMessage = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
						// With a non-empty message, broadcastErrorMessage is sent with it. Otherwise
						// broadcastError is sent with an empty file.
						if ( errorMessage != null && errorMessage.length() > 0 ) {
							service.broadcastErrorMessage(fromUrl, errorMessage);
						} else {
							service.broadcastError();
						}
					}
				}
			}		
		}
	}

	/**
	 * SAVED, CANCELLED and ERROR are handled in the same way. Each acts only if its FILENAME
	 * matches savingFile, rebroadcasts, clears the save state and loads any pendingFile. So a
	 * switch started by switchCacheFile goes ahead even when the save fails or is cancelled.
	 */
	static class AudioCacheSaverReceiver extends BroadcastReceiver {

		final AudioCacheService service;
	
		AudioCacheSaverReceiver(AudioCacheService service) {
			super();

			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String file;

			if (AudioCacheSaver.BROADCAST_SAVED.equals(action)) {
				file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);

				// A broadcast for any other name is ignored, such as one for an older save that a
				// later saveCache has already replaced in savingFile.
				if (file != null && file.equals(service.savingFile)) {
					service.broadcastSaved(file);

					service.saving = false;
					service.savingFile = "";

					// load the cache file that was waiting for this save
					if(service.pendingFile != null && service.pendingFile.length() > 0) {
						service.loadCache(service.pendingFile);
						// Cleared here in every case, including when loadCache skipped the load
						// because that file was already loading.
						service.pendingFile = ""; 
					}
				}
			} else 
			
			if ("com.mivorio.dev128364.app130095.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			
				if (file != null && file.equals(service.savingFile)) {
					service.broadcastCancelled(file);
					
					service.saving = false;
					service.savingFile = "";
				
					if(service.pendingFile != null && service.pendingFile.length() > 0) {
						service.loadCache(service.pendingFile);
						service.pendingFile = ""; 
					}
				}
			} else if (AudioCacheSaver.BROADCAST_ERROR.equals(action)) {
				file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			
				if (file != null && file.equals(service.savingFile)) {
					service.broadcastError();
					
					service.saving = false;
					service.savingFile = "";
				
					if(service.pendingFile != null && service.pendingFile.length() > 0) {
						service.loadCache(service.pendingFile);
						service.pendingFile = ""; 
					}
				}
			}
		}
	}

	/**
	 * Only LOADED changes cacheMap and loadedFile. CANCELLED and ERROR just clear the loading
	 * state, so the previous map and loadedFile stay in use.
	 */
	static class AudioCacheLoaderReceiver extends BroadcastReceiver {
		final AudioCacheService service;
	
		AudioCacheLoaderReceiver(AudioCacheService service) {
			super();
		
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String file;
		
			if(AudioCacheLoader.BROADCAST_LOADED.equals(action)) {
				file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			
				if ( file != null && file.equals(service.loadingFile) ) {
					service.loadedFile = file;
					// The loaded map replaces the current one completely. loadedFile now names it, so
					// onDestroy and switchCacheFile save back to this file.
					service.cacheMap = (AudioCacheMap)intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
				
					// Covers a switch requested for this file while it was loading, so the saver
					// receiver does not load it a second time.
					if(file.equals(service.pendingFile)) {
						service.pendingFile = "";
					}
				
					// The map from the intent is a new object without a listener, so one is
					// attached before broadcastLoaded lets clients read it.
					service.cacheMap.setListener(new CacheMapListener(service));
				
					service.broadcastLoaded(file);
				
					//no more loading, all done
					service.loading = false;
					service.loadingFile = "";
				}
			} else if("com.mivorio.dev128364.app130095.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if ( file != null && file.equals(service.loadingFile) ) {
					service.broadcastCancelled(file);
				
					service.loading = false;
					service.loadingFile = "";
				}
			} else if(AudioCacheLoader.BROADCAST_ERROR.equals(action)) {
				file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
				if ( file != null && file.equals(service.loadingFile) ) {
					service.broadcastError();
				
					service.loading = false;
					service.loadingFile = "";
				}
			}
		}
	}

	/**
	 * Writes the player's state into the map entry of the item it plays, so that a state the
	 * screens wrote there (such as PAUSED) follows the player when it plays or stops again.
	 */
	static class PlaybackStateReceiver extends BroadcastReceiver {
		final AudioCacheService service;

		PlaybackStateReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			AudioItem item = intent.getParcelableExtra(AudioService.EXTRA_CURRENT_ITEM);
			// Only items already in the map are updated; the player's state for any other URI is
			// ignored.
			if (item == null || !service.contains(item.getUri())) {
				return;
			}
			String uri = item.getUri();
			// valueOf throws if EXTRA_STATE is missing or is not a PlaybackState name.
			PlaybackState state = PlaybackState.valueOf(intent.getStringExtra(AudioService.EXTRA_STATE));
			if (state == PlaybackState.Playing) {
				// A remote item that is not cached is marked STREAMING; a local item, or a remote
				// one already cached, is marked PLAYING. Any other playback state leaves the
				// status unchanged.
				service.setStatus(uri, item.isRemote() && !service.isCached(uri) ? CacheState.STREAMING : CacheState.PLAYING);
			} else if (state == PlaybackState.Paused) {
				service.setStatus(uri, CacheState.PAUSED);
			} else if (state == PlaybackState.Stopped) {
				service.setStatus(uri, CacheState.STOPPED);
			}
		}
	}
}
