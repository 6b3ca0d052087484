package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Handles broadcast events from the audio service */
public class Podcast2447_Episode$AudioServiceReceiver extends BroadcastReceiver {
		final Podcast2447_Episode episode;
		/**
		 * Constructs audio service receiver
		 * 
		 * @param episode reference to the episode activity
		 */
		public Podcast2447_Episode$AudioServiceReceiver(Podcast2447_Episode episode) {
			this.episode = episode;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED".equals(action)) {
				// Update listeners for playback status changes
				String stateName = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATE");
		    	int playerType = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 0);
		    	AudioItem item = (AudioItem) intent.getParcelableExtra("com.mivorio.dev128364.app130095.extra.CURRENT_ITEM");
		    	// State is applied only for player type 2, when the playlist's current index is
		    	// the track shown and the broadcast item is that same item. Any other track resets
		    	// the controls.
		    	if ( (playerType == 2)&&(episode.playlist != null)&&(item != null)&&(episode.playlist.getCurrentIndex() == episode.currentTrack)&&(item.isSameTrack(episode.playlist.getCurrentItem())) ) {
					// Handle state changes - start and stop audio when appropriate
		    		episode.applyPlaybackState(PlaybackState.valueOf(stateName));
					if (PlaybackState.valueOf(stateName) == PlaybackState.Playing) {
						episode.updateGotoMenuItem();
					}
		    	}
		    	else {
		    		// Another track is playing - reset progress and buttons
		    		episode.resetProgress();
				    episode.updatePlayButtons(false);
					episode.stopTicker();
		    	}
			}
			// Update seek bar/timer and buttons for position changes
			else if ("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED".equals(action)) {
				String fileName = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILE");
				if (episode.isCurrentFile(fileName)) {
					// The position is in milliseconds. It updates the seek bar and is also stored
					// in the cache, so the screen can resume from it later.
					int position = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
					// Update seek bar position
					if (episode.getSeekBar() != null) {
						episode.seekBar.setProgress(position);
						episode.setCurrentTime(TimeFormatter.formatTime(position));
					}
					if (episode.audioCache != null) {
						episode.audioCache.setProgress(fileName, position);
					}
				}
			}
			// Now playing text changes need no update here
			else if ("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			}
			// Update to reflect change in current track
			else if ("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED".equals(action)) {
				int index = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", -1);
				// The screen is redrawn only when the index differs from the track already shown.
				if (index != episode.currentTrack) {
					episode.showTrack(index);
				}
			}
			// Update UI when error occurs in playback
			else if ("com.mivorio.dev128364.app130095.broadcast.ERROR".equals(action)) {
				if (episode.audioService != null) {
	        		episode.setStatusText(CacheState.ERROR);
				}
			}
		}
	}
