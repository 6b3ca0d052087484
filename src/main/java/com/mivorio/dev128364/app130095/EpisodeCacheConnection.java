/*
 * Binds the episode screen to the audio cache service. On connect it stores the service and
 * switches it to "Podcast2446_cache.dat" before any URI is looked up. It then refreshes the
 * current track's cache state and refreshes the download items. Saved progress is applied only
 * when the playback service does not already hold this track. On disconnect it clears the service
 * reference and the bound flag.
 */
package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection implements ServiceConnection {
    final Podcast2446_Episode episode;

    EpisodeCacheConnection(Podcast2446_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.episode.cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        // The bound flag is set even if getService returned null. Every use of the service below
        // sits behind the null check that follows.
        this.episode.cacheServiceBound = true;
        if (this.episode.cacheService != null) {
            this.episode.cacheService.switchCacheFile("Podcast2446_cache.dat");
            if (this.episode.playlist != null) {
                AudioItem audio = this.episode.playlist.getItem(this.episode.currentTrack);
                if (audio != null) {
                    this.episode.refreshCacheState(audio.getUri());
                    if (this.episode.audioService != null) {
                        // isLoaded is true only when the playback service holds the same list and
                        // sits on currentTrack. In that case the cached progress is not applied
                        // over the service's own position.
                        boolean isLoaded = this.episode.playlist.isSameList(this.episode.audioService.getPlaylist()) && this.episode.audioService.getTrackIndex() == this.episode.currentTrack;
                        if (!isLoaded) {
                            this.episode.updateProgressFromCache(audio.getUri());
                        }
                    } else {
                        // With no playback service, the saved progress is always applied.
                        this.episode.updateProgressFromCache(audio.getUri());
                    }
                }
                // This runs whenever a playlist exists, even if the current item was null.
                this.episode.updateDownloadItems();
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.cacheServiceBound = false;
        this.episode.cacheService = null;
    }
}
