package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the screen from AudioService broadcasts. Every broadcast is ignored unless the service
 * is playing this screen's playlist.
 */
public class Radio12638$AudioServiceReceiver extends BroadcastReceiver 
{
	final Radio12638 radio;
	
	public Radio12638$AudioServiceReceiver(final Radio12638 radio) {
		super();
		this.radio = radio;
	}
	
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		if (this.radio.isPlayingThisPlaylist()) {
			if ("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED".equals(action)) {
				final String stringExtra = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATE");
				intent.getIntExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing.
				switch (PlaybackState.valueOf(stringExtra)) {
					case Preparing: {
						if (this.radio.audioService != null) {
							this.radio.setTrackTitle(this.radio.audioService.getNowPlayingText());
						}
						this.radio.updatePlayPauseButtons(true);
						this.radio.stopTimeBlink();
						if (this.radio.seekBar != null) {
							this.radio.seekBar.setProgress(0);
						}
						this.radio.setCurrentTime("0:00");
						break;
					}
					case Stopped: {
						this.radio.resetProgress();
						this.radio.updatePlayPauseButtons(false);
						this.radio.stopTimeBlink();
						// On stop the title is cleared, except when it already shows the no_track
						// placeholder.
						if (this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
							this.radio.setTrackTitle("");
						}
						break;
					}
					case Playing: {
						this.radio.updateNowPlaying();
						this.radio.updatePlayPauseButtons(true);
						this.radio.stopTimeBlink();
						break;
					}
					case Paused: {
						this.radio.updatePlayPauseButtons(false);
						// Pause makes the time display blink; every other state stops the
						// blinking.
						this.radio.startTimeBlink();
						break;
					}
					default: {
						break;
					}
				}
				// Rows are redrawn after each state change so the list matches the new state.
				final BaseAdapter baseAdapter = (BaseAdapter)this.radio.getListAdapter();
				if (baseAdapter != null) {
					baseAdapter.notifyDataSetChanged();
				}
			}
			else if ("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED".equals(action)) {
				if (this.radio.seekBar != null) {
					// A missing SEEK_POSITION extra reads as 0, shown as "0:00".
					final int intExtra2 = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
					this.radio.seekBar.setProgress(intExtra2);
					this.radio.setCurrentTime(TimeFormatter.formatTime(intExtra2));
				}
				else {
					final int intExtra3 = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
					this.radio.setCurrentTime(TimeFormatter.formatTime(intExtra3));
				}
			}
			else if ("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String stringExtra2 = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.NOW_PLAYING_TEXT");
				// Missing or empty text shows no_track. Text arriving while the service is stopped
				// is blanked, unless the title currently shows no_track.
				if (stringExtra2 != null && stringExtra2.length() != 0) {
					if (this.radio.audioService != null && this.radio.audioService.getPlaybackState() == PlaybackState.Stopped && this.radio.statusText != null && !this.radio.statusText.equals(this.radio.getString(R.string.no_track))) {
						stringExtra2 = "";
					}
				}
				else {
					stringExtra2 = this.radio.getString(R.string.no_track);
				}
				this.radio.setTrackTitle(stringExtra2);
			}
			else if (!"com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED".equals(action) && "com.mivorio.dev128364.app130095.broadcast.ERROR".equals(action)) {
				final String stringExtra3 = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
				if (stringExtra3 != null) {
					this.radio.setTrackTitle(stringExtra3);
				}
			}
		}
	}
}
