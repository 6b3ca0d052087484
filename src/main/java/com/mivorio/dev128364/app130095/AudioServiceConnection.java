/*
 * Ties a Podcast2446 screen to AudioService. On connect it stores the service, hands over its
 * playlist or adopts the service's playlist, starts the cache reconciliation and refreshes the
 * menu. On disconnect it only clears serviceBound.
 */
package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Syncs the podcast list screen with the playback service once it is bound.
 */
final class AudioServiceConnection implements ServiceConnection {
    final Podcast2446 podcast;

    AudioServiceConnection(Podcast2446 podcast2446) {
        this.podcast = podcast2446;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // Throws ClassCastException when the binder is not a ServiceBinder holding an
        // AudioService.
        this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        // Set before getService() is null-checked.
        this.podcast.serviceBound = true;
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist servicePlaylist = this.podcast.audioService.getPlaylist();
            // An empty service gets this playlist, using the cache when downloads are offered.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.setPlayerType(2);
                this.podcast.audioService.setUseCache(Podcast2446.showDownloadOptions);
            } else if (this.podcast.playlist.isSameList(servicePlaylist)) {
                // The screen and its adapter switch to the service's instance, so both read one
                // playlist's index and state.
                this.podcast.playlist = servicePlaylist;
                this.podcast.audioService.setPlayerType(2);
                this.podcast.audioService.setUseCache(Podcast2446.showDownloadOptions);
                EpisodeAdapter adp = (EpisodeAdapter) this.podcast.getListAdapter();
                if (adp != null) {
                    adp.setPlaylist(servicePlaylist);
                }
            }
            // Runs in every case, including when the service holds a different list, which then
            // keeps its own playlist and settings.
            Podcast2446.startCacheLoad(this.podcast);
            // The list is redrawn for a pending playback sync only.
            if (this.podcast.pendingPlaybackSync) {
                this.podcast.populateList(this.podcast.getListView());
            }
        }
        // Runs even when the playlist or service is null.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioService is kept, not set to null.
        this.podcast.serviceBound = false;
    }
}
