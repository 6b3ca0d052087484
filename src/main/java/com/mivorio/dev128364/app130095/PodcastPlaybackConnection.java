/*
 * Connects the podcast list screen to the playback service. When both a playlist and a service
 * exist, an empty service gets this playlist. A matching service list is adopted and also handed
 * to the adapter. Both cases set player type 2 and cache use from cacheEnabled. A different
 * non-empty service list is left untouched. A cache refresh and an optional list refresh follow,
 * and the options menu is always invalidated.
 */
package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PodcastPlaybackConnection implements ServiceConnection {
    final Podcast2447 podcast;

    PodcastPlaybackConnection(Podcast2447 podcast2447) {
        this.podcast = podcast2447;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        // serviceBound is set even when getService returned null. On disconnect only this flag is
        // cleared, and the audioService reference stays set.
        this.podcast.serviceBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // An empty service gets this playlist, using the cache as cacheEnabled says.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.setPlayerType(2);
                this.podcast.audioService.setUseCache(Podcast2447.cacheEnabled);
            } else if (this.podcast.playlist.isSameList(servicePlaylist)) {
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.setPlayerType(2);
                this.podcast.audioService.setUseCache(Podcast2447.cacheEnabled);
                // The adapter is switched to the service's list object, so the list shows the same
                // instance the service plays.
                EpisodeAdapter adp = (EpisodeAdapter) this.podcast.getListAdapter();
                if (adp != null) {
                    adp.setPlaylist(servicePlaylist);
                }
            }
            // The cache refresh runs in every case, including when the service kept a different
            // list.
            this.podcast.startCacheRefresh();
            // The list is refreshed only when a selection restore was requested.
            if (this.podcast.needsSelectionRestore) {
                this.podcast.refreshList(this.podcast.getListView());
            }
        }
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.serviceBound = false;
    }
}
