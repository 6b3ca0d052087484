/*
 * Connects the podcast list screen to the audio cache service. On connect it stores the service
 * and selects "Podcast2447_cache.dat". It enables cache use on the playback service when that
 * service holds the same playlist. It then gives the list adapter the cache service and starts a
 * cache refresh. On disconnect it clears the bound flag, cancels any cacheLoader and detaches the
 * adapter; the service field is left set.
 */
package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastCacheConnection implements ServiceConnection {
    final Podcast2447 podcast;

    PodcastCacheConnection(Podcast2447 podcast2447) {
        this.podcast = podcast2447;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.podcast.audioCacheBound = true;
        this.podcast.audioCacheService.switchCacheFile("Podcast2447_cache.dat");
        // Cache use is switched on only when the playback service holds this same playlist. A
        // different list in the service is left as it is.
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSameList(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setUseCache(true);
        }
        // The adapter gets the cache source before the cache refresh starts.
        EpisodeAdapter adp = (EpisodeAdapter) this.podcast.getListAdapter();
        if (adp != null) {
            adp.setCacheStore(this.podcast.audioCacheService);
        }
        this.podcast.startCacheRefresh();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioCacheBound = false;
        if (this.podcast.cacheLoader != null) {
            // Cancelling with true allows a background pass that is already running to be
            // interrupted.
            this.podcast.cacheLoader.cancel(true);
            this.podcast.cacheLoader = null;
        }
        EpisodeAdapter adp = (EpisodeAdapter) this.podcast.getListAdapter();
        if (adp != null) {
            // The adapter's cache store is set to null, so it no longer reads from the
            // disconnected service.
            adp.setCacheStore(null);
        }
    }
}
