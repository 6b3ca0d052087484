/*
 * Connects the cache service to the podcast activity. On connect it stores the service and
 * switches it to this activity's cache file. It then turns caching on in the audio service when
 * that service plays this playlist, gives the service to the adapter and starts a cache refresh.
 * On disconnect it clears the bound flag, cancels and drops any refresh task, and detaches the
 * adapter's cache store.
 */
package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class CacheServiceConnection implements ServiceConnection {
    final Podcast7935 podcast;
    
    CacheServiceConnection(final Podcast7935 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        podcast.audioCacheService = (AudioCacheService) ((ServiceBinder)service).getService();
        podcast.audioCacheBound = true;
        
        // The cache file is switched before the adapter or the refresh reads any records, so both
        // see this activity's entries.
        podcast.audioCacheService.switchCacheFile("Podcast7935_cache.dat");
        if (podcast.audioService != null && podcast.playlist != null && podcast.playlist.isSameList(podcast.audioService.getPlaylist())) {
            podcast.audioService.setUseCache(true);
        }
        
        final EpisodeAdapter adapter = (EpisodeAdapter)podcast.getListAdapter();
        if (adapter != null) {
            adapter.setCacheStore(podcast.audioCacheService);
        }
        
        // Runs last, once the adapter already holds the cache store that the refresh results will
        // be drawn from.
        podcast.startCacheRefresh();
    }
    
    @Override
    public void onServiceDisconnected(final ComponentName name) {
        podcast.audioCacheBound = false;
        // Cancelling first stops the task's loop; clearing the field lets a later refresh start
        // anew.
        if (podcast.cacheRefreshTask != null) {
            podcast.cacheRefreshTask.cancel(true);
            podcast.cacheRefreshTask = null;
        }
        final EpisodeAdapter adapter = (EpisodeAdapter)podcast.getListAdapter();
        if (adapter != null) {
            // Only the adapter's reference is cleared here; the podcast's audioCacheService field
            // keeps its value.
            adapter.setCacheStore(null);
        }
    }
}
