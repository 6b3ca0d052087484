package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Syncs the podcast list screen with the playback service once it is bound.
 */
final class PodcastPlaybackConnection implements ServiceConnection {
    final Podcast2447 podcast;

    PodcastPlaybackConnection(Podcast2447 podcast2447) {
        this.podcast = podcast2447;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.podcast.audioService = (AudioService) ((ServiceBinder) service).getService();
        // Set before getService() is null-checked.
        this.podcast.serviceBound = true;
        Podcast2447.refreshAudioState();
        if (this.podcast.playlist != null && this.podcast.audioService != null) {
            Playlist player = this.podcast.audioService.getPlaylist();
            // An empty service gets this playlist, with shuffle taken from the current mode.
            if (player == null || player.size() == 0) {
                this.podcast.audioService.setPlaylist(this.podcast.playlist);
                this.podcast.audioService.setPlayerType(2);
                this.podcast.audioService.setShuffle(Podcast2447.currentShuffleMode());
            } else if (this.podcast.playlist.isSameList(player)) {
                this.podcast.playlist = player;
                this.podcast.audioService.setPlayerType(2);
                this.podcast.audioService.setShuffle(Podcast2447.currentShuffleMode());
                Podcast2447.currentShuffleMode();
                EpisodeAdapter adp = (EpisodeAdapter) this.podcast.getListAdapter();
                if (adp != null) {
                    adp.setPlaylist(player);
                }
            }
            Podcast2447.currentShuffleMode();
            Podcast2447.updateCacheState(this.podcast);
            // Selection and scroll are restored only when flagged.
            if (this.podcast.needsSelectionRestore) {
                Podcast2447.restoreSelection(this.podcast);
                Podcast2447.restoreScroll(this.podcast);
            }
        }
        // Runs even when the playlist or service is null.
        this.podcast.invalidateOptionsMenu();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.podcast.serviceBound = false;
    }
}
