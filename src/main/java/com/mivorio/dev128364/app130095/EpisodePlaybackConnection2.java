package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the playback service to the episode screen and reconciles the playlists on both sides.
 */
final class EpisodePlaybackConnection2 implements ServiceConnection {
    final Podcast7935_Episode episode;
    
    EpisodePlaybackConnection2(final Podcast7935_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        episode.audioService = (AudioService)((ServiceBinder)service).getService();
        if (episode.audioService != null) {
            // serviceBound is set only when the binder yields a service.
            episode.serviceBound = true;
            episode.updateSeekBar();
            if (episode.playlist != null) {
                final Playlist remote = episode.audioService.getPlaylist();
                
                // A matching remote playlist is adopted. A non-matching one is replaced only when
                // it is not Preparing, Playing or Paused, so active playback is kept.
                if (remote != null && remote.size() != 0) {
                    if (episode.playlist.isSameList(remote)) {
                        episode.playlist = remote;
                    }
                    else if (remote.getPlaybackState() != PlaybackState.Preparing && remote.getPlaybackState() != PlaybackState.Playing && remote.getPlaybackState() != PlaybackState.Paused) {
                        episode.audioService.setPlaylist(episode.playlist);
                        episode.audioService.setPlayerType(2);
                    }
                }
                else {
                    episode.audioService.setPlaylist(episode.playlist);
                    episode.audioService.setPlayerType(2);
                }
                
                // The menu is rebuilt once the playlists have been settled.
                episode.invalidateOptionsMenu();
                
                // Blinking starts only when the service is paused on this screen's current track
                // and both refer to the same item.
                if (episode.audioService != null && episode.playlist.getCurrentIndex() == episode.currentTrack && episode.audioService.getPlaybackState() == PlaybackState.Paused) {
                    final AudioItem item = episode.playlist.getCurrentItem();
                    if (item != null && item.isSameTrack(episode.audioService.getCurrentItem())) {
                        episode.startBlinking();
                    }
                }
            }
            else {
                // With no local playlist, the service's playlist is adopted in mode 2 if this
                // class name equals its owner class or contains its owner name.
                final Playlist remote = episode.audioService.getPlaylist();
                if (remote != null && remote.size() > 0 && episode.audioService.getPlayerType() == 2) {
                    final String className = episode.getClass().getName();
                    if (className.equals(remote.getOwnerClass()) || className.contains(remote.getOwnerName())) {
                        episode.playlist = remote;
                        Podcast7935_Episode.access$2800(episode, episode.playlist.getCurrentIndex());
                    }
                }
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Both fields are cleared so later callers see no service.
        episode.serviceBound = false;
        episode.audioService = null;
    }
}
