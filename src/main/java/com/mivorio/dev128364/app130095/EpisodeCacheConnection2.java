/*
 * Connects the cache service to the Podcast2447 episode screen. On connect it stores the service,
 * switches it to that screen's cache file and refreshes the shown track's cache status. It loads
 * the track's saved position from the cache only when the audio service is not already on this
 * list and track, because then the live position applies. Menu items are updated after that, and
 * disconnect clears both the flag and the reference.
 */
package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodeCacheConnection2 implements ServiceConnection {
    final Podcast2447_Episode episode;
    
    EpisodeCacheConnection2(final Podcast2447_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        episode.audioCache = (AudioCacheService)((ServiceBinder)service).getService();
        episode.cacheServiceBound = true;
        
        // The bound flag is already set even if getService returned null; in that case nothing
        // else runs.
        if (episode.audioCache != null) {
            episode.audioCache.switchCacheFile("Podcast2447_cache.dat");
            if (episode.playlist != null) {
                final AudioItem item = episode.playlist.getItem(episode.currentTrack);
                if (item != null) {
                    episode.refreshStatus(item.getUri());
                    
                    boolean isCurrent = false;
                    if (episode.audioService != null) {
                        isCurrent = episode.playlist.isSameList(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack;
                    }
                    
                    // Example: the service is on track 4 of this list and the screen shows track
                    // 2, so isCurrent is false and track 2's cached position is loaded.
                    if (!isCurrent) {
                        episode.refreshCachedPosition(item.getUri());
                    }
                }
                
                episode.updateMenuItems();
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(final ComponentName name) {
        episode.cacheServiceBound = false;
        episode.audioCache = null;
    }
}
