/*
 * Connects the episode screen to the playback service. On connect it stores the service, refreshes
 * the seek bar and reconciles playlists. If the screen has its own playlist, it either hands that
 * list to the service or adopts the service's matching list. If the screen has none, it adopts the
 * service's list when that list was set by this screen's class, and loads its current index. On
 * disconnect it clears the service and the bound flag.
 */
package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class EpisodePlaybackConnection implements ServiceConnection {
    final Podcast2446_Episode episode;

    EpisodePlaybackConnection(Podcast2446_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        this.episode.audioService = (AudioService) ((ServiceBinder) service).getService();
        // Unlike the cache connection, audioBound is set only when a service object was actually
        // returned.
        if (this.episode.audioService != null) {
            this.episode.audioBound = true;
            this.episode.updateSeekBarProgress();
            if (this.episode.playlist != null) {
                Playlist servicePlaylist = this.episode.audioService.getPlaylist();
                // An empty service gets this list with player type 2. A matching list is adopted,
                // so the screen uses the service's own object. A different list is replaced only
                // when it is not Preparing, Playing or Paused. For example, if another list is
                // Playing, nothing changes here.
                if (servicePlaylist == null || servicePlaylist.size() == 0) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.setPlayerType(2);
                } else if (this.episode.playlist.isSameList(servicePlaylist)) {
                    this.episode.playlist = servicePlaylist;
                } else if (servicePlaylist.getPlaybackState() != PlaybackState.Preparing && servicePlaylist.getPlaybackState() != PlaybackState.Playing && servicePlaylist.getPlaybackState() != PlaybackState.Paused) {
                    this.episode.audioService.setPlaylist(this.episode.playlist);
                    this.episode.audioService.setPlayerType(2);
                }
                // The menu is invalidated whichever playlist case was taken.
                this.episode.invalidateOptionsMenu();
                // The status animation starts only when three things hold: the playlist's current
                // index is this screen's track, the service is Paused, and both current items are
                // the same track. Every path in this branch returns, so the ownership check below
                // never runs when a playlist exists.
                if (this.episode.audioService != null && this.episode.playlist.getCurrentIndex() == this.episode.currentTrack && this.episode.audioService.getPlaybackState() == PlaybackState.Paused) {
                    AudioItem audioItem = this.episode.playlist.getCurrentItem();
                    if (audioItem != null && audioItem.isSameTrack(this.episode.audioService.getCurrentItem())) {
                        this.episode.startStatusAnimation();
                        return;
                    }
                    return;
                }
                return;
            }
            Playlist musicPlaylist = this.episode.audioService.getPlaylist();
            // Only a non-empty service list with player type 2 is considered for adoption.
            if (musicPlaylist != null && musicPlaylist.size() > 0 && this.episode.audioService.getPlayerType() == 2) {
                String className = this.episode.getClass().getName();
                // Ownership matches either the exact class name or a class name containing the
                // owner name. For example, if the owner name is "Podcast2446", this class name
                // matches.
                if (className.equals(musicPlaylist.getOwnerClass()) || className.contains(musicPlaylist.getOwnerName())) {
                    this.episode.playlist = musicPlaylist;
                    this.episode.loadTrack(this.episode.playlist.getCurrentIndex());
                }
            }
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.episode.audioBound = false;
        this.episode.audioService = null;
    }
}
