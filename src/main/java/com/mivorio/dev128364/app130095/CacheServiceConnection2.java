package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the cache service and keeps cacheServiceBound in step with the connection.
 */
final class CacheServiceConnection2 implements ServiceConnection {
	final Radio12637 radio;
	
	CacheServiceConnection2(Radio12637 main) {
		radio = main;
	}
	
    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // called when the connection with the service is established
    	radio.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
    	radio.cacheServiceBound = true;

    	radio.cacheService.switchCacheFile("Radio12637_cache.dat");
 	}

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    	radio.cacheServiceBound = false;
    	// Losing the cache service cancels all pending tasks.
    	radio.cancelAllTasks();
    }
}
