package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns FileDownloader broadcasts into cache status changes. Any URL that is not in the map is
 * ignored.
 */
public class AudioCacheService$FileDownloaderReceiver extends BroadcastReceiver {
	
	final AudioCacheService service;
	
	public AudioCacheService$FileDownloaderReceiver(AudioCacheService service) {
		super();

		this.service = service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String fromUrl;
		
		if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
			fromUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			
			if (fromUrl != null && fromUrl.length() > 0) {
				if ( service.cacheMap.contains(fromUrl) ) {
					String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
					service.cacheMap.setStatus(fromUrl, CacheState.DOWNLOADING);
					
					//post an intent with the from url and to path broadcast parameters
					service.broadcastDownloading(fromUrl, path);
				}
			}
		} 
		
		// This is a separate if rather than an else-if. The actions are distinct, so at most one
		// branch runs.
		if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
			fromUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			
			if (fromUrl != null && fromUrl.length() > 0) {
				if ( service.cacheMap.contains(fromUrl) ) {
					String path = intent.getStringExtra(AudioCacheService.EXTRA_TO_PATH);
					// The entry is marked cached before its status changes. The result is then
					// relayed through downloadAudio with the path FileDownloader reported.
					service.cacheMap.setCached(fromUrl, true);
					service.cacheMap.setStatus(fromUrl, CacheState.DOWNLOADED);
					
					boolean autoPlay = intent.getBooleanExtra(AudioCacheService.EXTRA_AUTOPLAY, false);
					service.downloadAudio(fromUrl, path, autoPlay);
				}
			}
		} else if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.CANCELLED".equals(action)) {
			fromUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			
			if (fromUrl != null && fromUrl.length() > 0) {
				if ( service.cacheMap.contains(fromUrl) ) {
					// A cancel only updates the status; no broadcast is relayed.
					service.cacheMap.setStatus(fromUrl, CacheState.CANCELLED);
				}
			}
		} else if ("com.mivorio.dev128364.app130095.FileDownloader.broadcast.ERROR".equals(action)) {
			fromUrl = intent.getStringExtra(AudioCacheService.EXTRA_FROM_URI);
			
			if (fromUrl != null && fromUrl.length() > 0) {
				if ( service.cacheMap.contains(fromUrl) ) {
					service.cacheMap.setStatus(fromUrl, CacheState.ERROR);
					
					String errorMessage = intent.getStringExtra(AudioCacheService.EXTRA_ERROR_MESSAGE);
					// With a non-empty message, broadcastFileError is sent with it. Otherwise
					// broadcastError is sent with an empty file.
					if ( errorMessage != null && errorMessage.length() > 0 ) {
						service.broadcastFileError(errorMessage);
					} else {
						service.broadcastError();
					}
				}
			}
		}		
	}
}
