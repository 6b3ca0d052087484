package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist manager results and installs the loaded or expanded playlist.
 */
public class Podcast2446$PlaylistManagerReceiver extends BroadcastReceiver {
	final Podcast2446 activity;

	public Podcast2446$PlaylistManagerReceiver(Podcast2446 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent inboundIntent) {
		String action = inboundIntent.getAction();
		if ("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean applyPlaylist = false;
			// The decision is taken before activity.playlist is replaced, so the service's
			// playlist is compared with the old local one.
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameList(activity.playlist)))
				applyPlaylist = true;
			// Repeat mode is reset to OFF, and shuffle mode comes from the activity, on every
			// load.
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Podcast2446_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				Podcast2446.applyPlaylist(activity, activity.playlist);
				activity.populateList(activity.getListView());
				// Loaded playlists are saved again here. Expanded ones are not, since the expand
				// request asked the manager to save.
				activity.savePlaylist();		
				if (applyPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(2);
				}
				activity.invalidateOptionsMenu();
			}

		} else if ("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No usable saved file, so the playlist is rebuilt from its source.
			activity.expandPlaylist();
			
		} else if ("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean applyPlaylist = false;
			if (activity.audioService != null && (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameList(activity.playlist)))
				applyPlaylist = true;
			RepeatMode repeatMode = RepeatMode.OFF;
			ShuffleMode shuffleMode = activity.getShuffleMode();
			Playlist loadedPlaylist = Podcast2446_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.playlist = loadedPlaylist;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setShuffleMode(shuffleMode);
				Podcast2446.applyPlaylist(activity, activity.playlist);
				activity.populateList(activity.getListView());
				if (applyPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.setPlayerType(2);
				}
				activity.invalidateOptionsMenu();
			}
			activity.hideRefreshing();
			
		} else if ("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			
		} else if ("com.mivorio.dev128364.app130095.Podcast2446.PlaylistManager.broadcast.ERROR".equals(action)) {
			String statusText = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS");
			if (statusText != null) {
				// valueOf throws IllegalArgumentException for a status name that is not a
				// PlaylistStatus constant.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(statusText);
				switch(playlistStatus) {
				// Only an expansion error stops the refresh spinner.
				case ERROR_EXPANDING:
					activity.hideRefreshing();
					break;
				default:
					break;
				}
			}

		}
	}
}
