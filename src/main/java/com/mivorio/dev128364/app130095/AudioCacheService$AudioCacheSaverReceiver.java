package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Acts only on AudioCacheSaver broadcasts whose file matches service.savingFile. Results for other
 * saves are ignored.
 */
public class AudioCacheService$AudioCacheSaverReceiver extends BroadcastReceiver {

	final AudioCacheService service;
	
	public AudioCacheService$AudioCacheSaverReceiver(AudioCacheService service) {
		super();

		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String file;

		if ("com.mivorio.dev128364.app130095.AudioCacheSaver.broadcast.SAVED".equals(action)) {
			file = intent.getStringExtra(AudioCacheService.EXTRA_FILENAME);

			if (file != null && file.equals(service.savingFile)) {
				service.broadcastSaved(file);

				service.saving = false;
				service.savingFile = "";

				// load the cache file that was waiting for this save
				if(service.pendingFile != null && service.pendingFile.length() > 0) {
					service.loadCache(service.pendingFile);
					// pendingFile is cleared even when loadCache skipped it because that file is
					// already loading.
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
		} else if ("com.mivorio.dev128364.app130095.AudioCacheSaver.broadcast.ERROR".equals(action)) {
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
