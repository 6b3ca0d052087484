package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Applies PlaylistManager results. A loaded or expanded playlist replaces the screen's playlist
 * and keeps its current shuffle mode, with repeat set to OFF.
 */
public class Radio12638$PlaylistManagerReceiver extends BroadcastReceiver 
{
	final Radio12638 radio;
	
	public Radio12638$PlaylistManagerReceiver(final Radio12638 radio) {
		super();
		this.radio = radio;
	}
	
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if ("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean b = true;
			// Computed before radio.playlist is replaced. True when the service has no playlist or
			// is already on the old one, so the service switches to the new playlist too.
			if (this.radio.audioService == null || (this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSameList(this.radio.playlist))) {
				b = false;
			}
			final RepeatMode off = RepeatMode.OFF;
			final ShuffleMode playlistMode = this.radio.getPlaylistMode();
			final Playlist currentPlaylist = Radio12638_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist != null) {
				this.radio.playlist = currentPlaylist;
				this.radio.playlist.setRepeatMode(off);
				this.radio.playlist.setShuffleMode(playlistMode);
				this.radio.syncServicePlaylist(this.radio.playlist);
				this.radio.refreshListView(this.radio.getListView());
				// A freshly loaded playlist is saved again straight away.
				this.radio.savePlaylist();
				if (b) {
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.setPlayerType(3);
				}
				this.radio.updateNowPlaying();
				if (this.radio.audioService != null && this.radio.isPlayingThisPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
					this.radio.startTimeBlink();
				}
			}
		}
		else if ("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// Nothing loadable was found, so the playlist is built from the resource arrays
			// instead.
			this.radio.expandPlaylist();
		}
		else if ("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean b2 = true;
			if (this.radio.audioService == null || (this.radio.audioService.getPlaylist() != null && !this.radio.audioService.getPlaylist().isSameList(this.radio.playlist))) {
				b2 = false;
			}
			final RepeatMode off2 = RepeatMode.OFF;
			final ShuffleMode playlistMode2 = this.radio.getPlaylistMode();
			final Playlist currentPlaylist2 = Radio12638_PlaylistManager.getCurrentPlaylist();
			if (currentPlaylist2 != null) {
				this.radio.playlist = currentPlaylist2;
				this.radio.playlist.setRepeatMode(off2);
				this.radio.playlist.setShuffleMode(playlistMode2);
				this.radio.syncServicePlaylist(this.radio.playlist);
				this.radio.refreshListView(this.radio.getListView());
				if (b2) {
					this.radio.audioService.setPlaylist(this.radio.playlist);
					this.radio.audioService.setPlayerType(3);
				}
			}
			// The spinner is hidden even when the manager returned no playlist.
			this.radio.hideRefreshProgress();
		}
		else if (!"com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			if ("com.mivorio.dev128364.app130095.Radio12638.PlaylistManager.broadcast.ERROR".equals(action)) {
				final String stringExtra = intent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS");
				if (stringExtra != null) {
					// valueOf throws IllegalArgumentException for an unknown status name; only
					// ERROR_EXPANDING stops the spinner.
					final PlaylistStatus valueOf = PlaylistStatus.valueOf(stringExtra);
					if (valueOf == PlaylistStatus.ERROR_EXPANDING) {
						this.radio.hideRefreshProgress();
					}
				}
			}
		}
	}
}
