/*
 * The ServiceConnection for AudioCacheService. On connect it wires the service into Podcast2446
 * and its EpisodeAdapter, then starts a cache load. On disconnect it cancels that load and unwires
 * the service.
 */
package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Hands the bound cache service to the list adapter and refreshes cache state.
 */
final class AudioCacheConnection implements ServiceConnection {
    final Podcast2446 podcast;

    AudioCacheConnection(Podcast2446 podcast2446) {
        this.podcast = podcast2446;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Assumes the binder is a ServiceBinder whose service is an AudioCacheService; anything
        // else throws ClassCastException.
        this.podcast.audioCacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        this.podcast.audioCacheBound = true;
        // Points the service at this screen's cache file before anything reads from it.
        this.podcast.audioCacheService.switchCacheFile(Podcast2446.CACHE_FILENAME);
        // The player only reads from the cache when it is playing this screen's playlist, not some
        // other list.
        if (this.podcast.audioService != null && this.podcast.playlist != null && this.podcast.playlist.isSameList(this.podcast.audioService.getPlaylist())) {
            this.podcast.audioService.setUseCache(true);
        }
        // The adapter gets the cache source before the cache load starts.
        EpisodeAdapter adp = (EpisodeAdapter) this.podcast.getListAdapter();
        if (adp != null) {
            adp.setCacheStore(this.podcast.audioCacheService);
        }
        Podcast2446.startCacheLoad(this.podcast);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.audioCacheBound = false;
        // A running load is cancelled because its service is gone. The field is cleared so no
        // cancelled task stays referenced.
        if (this.podcast.cacheLoadTask != null) {
            this.podcast.cacheLoadTask.cancel(true);
            this.podcast.cacheLoadTask = null;
        }
        // Detached on disconnect so the adapter stops reading from the cache service.
        EpisodeAdapter adp = (EpisodeAdapter) this.podcast.getListAdapter();
        if (adp != null) {
            adp.setCacheStore(null);
        }
    }
}
