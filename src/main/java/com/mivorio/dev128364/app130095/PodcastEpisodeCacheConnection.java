/*
 * Connects the cache service to the Podcast7935 episode screen. On connect it stores the service,
 * switches it to that screen's cache file and refreshes the shown track's cache status. It takes
 * the track's progress from the cache only when the audio service is not on this list and track,
 * because then the live position applies. The download menu is updated after that, and disconnect
 * clears both the flag and the reference.
 */
package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastEpisodeCacheConnection implements ServiceConnection {
    final Podcast7935_Episode episode;
    
    PodcastEpisodeCacheConnection(final Podcast7935_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        episode.cacheService = (AudioCacheService)((ServiceBinder)service).getService();
        episode.cacheBound = true;
        // The bound flag is already set even if getService returned null; in that case nothing
        // else runs.
        if (episode.cacheService != null) {
            episode.cacheService.switchCacheFile("Podcast7935_cache.dat");
            if (episode.playlist != null) {
                final AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    episode.updateCacheStatus(item.getUri());
                    boolean isCurrent = false;
                    if (episode.audioService != null) {
                        isCurrent = (episode.playlist.isSameList(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack);
                    }
                    // Example: the service plays track 0 of this list while the screen shows track
                    // 3, so isCurrent is false and track 3's cached progress is loaded.
                    if (!isCurrent) {
                        episode.updateProgressFromCache(item.getUri());
                    }
                }
                episode.updateDownloadMenu();
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(final ComponentName name) {
        episode.cacheBound = false;
        episode.cacheService = null;
    }
}
