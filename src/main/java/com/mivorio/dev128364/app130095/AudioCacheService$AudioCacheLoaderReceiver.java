package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Acts only on AudioCacheLoader broadcasts whose file matches service.loadingFile. Results for any
 * other file are ignored.
 */
public class AudioCacheService$AudioCacheLoaderReceiver extends BroadcastReceiver {
	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheLoaderReceiver(AudioCacheService service) {
		super();
		
		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String file;
		
		if("com.mivorio.dev128364.app130095.AudioCacheLoader.broadcast.LOADED".equals(action)) {
			file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			
			if ( file != null && file.equals(service.loadingFile) ) {
				service.loadedFile = file;
				// The loaded map replaces the current one completely. loadedFile now names it, so
				// onDestroy and playAudio save back to this file.
				service.cacheMap = (AudioCacheMap)intent.getParcelableExtra(AudioCacheService.EXTRA_AUDIO_CACHE);
				
				if(file.equals(service.pendingFile)) {
					service.pendingFile = "";
				}
				
				// The new map is given a listener here; it is not carried over from the replaced
				// map.
				service.cacheMap.setListener(new CacheLoadCallback(this));
				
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
		} else if("com.mivorio.dev128364.app130095.AudioCacheLoader.broadcast.ERROR".equals(action)) {
			file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);
			if ( file != null && file.equals(service.loadingFile) ) {
				service.broadcastError();
				
				service.loading = false;
				service.loadingFile = "";
			}
		}
	}
}
