package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies playlists delivered by Podcast2447_PlaylistManager to the activity and keeps the service
 * pointed at them.
 */
public class Podcast2447$PlaylistManagerReceiver extends BroadcastReceiver {
    final Podcast2447 activity;

    public Podcast2447$PlaylistManagerReceiver(Podcast2447 podcast2447) {
        activity = podcast2447;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean wasPlaying = false;

        if("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            Playlist playList;
            // Computed before activity.playlist is replaced, because it compares the service's
            // playlist with the old one. A service with no playlist also counts.
            wasPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist)));

            RepeatMode mode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            playList = Podcast2447_PlaylistManager.getCurrentPlaylist();

            if(playList != null) {
                activity.playlist = playList;
                // Delivered playlists always get repeat OFF, and the activity's current shuffle
                // mode is carried over.
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setShuffleMode(shuffleMode);

                activity.syncPlaylistWithService(activity.playlist);
                activity.refreshList(activity.getListView());

                // The loaded playlist is saved straight back. Expanded playlists skip this because
                // the expand request already asks the manager to save.
                activity.savePlaylist();

                if(wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(2);
                }

                // Refreshes the options menu so Go to current track visibility matches the new
                // playlist.
                activity.invalidateOptionsMenu();
            }
        } else if("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // A load that found nothing falls back to a full expand.
            activity.expandPlaylist();
        } else if("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            Playlist playList;
            wasPlaying = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist)));

            RepeatMode mode = RepeatMode.OFF;
            ShuffleMode shuffleMode = activity.getShuffleMode();
            playList = Podcast2447_PlaylistManager.getCurrentPlaylist();

            if(playList != null) {
                activity.playlist = playList;
                activity.playlist.setRepeatMode(mode);
                activity.playlist.setShuffleMode(shuffleMode);

                activity.syncPlaylistWithService(activity.playlist);
                activity.refreshList(activity.getListView());

                if(wasPlaying) {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.setPlayerType(2);
                }

                activity.invalidateOptionsMenu();
            }
            // The spinner is hidden even when no playlist was delivered.
            activity.hideRefreshing();
        } else if("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if("com.mivorio.dev128364.app130095.Podcast2447.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusName = intent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS");
            PlaylistStatus status = null;

            if(statusName != null) {
                // valueOf throws IllegalArgumentException for a name that is not a PlaylistStatus
                // constant. Only ERROR_EXPANDING needs a reaction, which is hiding the spinner.
                status = PlaylistStatus.valueOf(statusName);

                switch(status) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshing();
                        break;
                }
            }

        }
    }
}
