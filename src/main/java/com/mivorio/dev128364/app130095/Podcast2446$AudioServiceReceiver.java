package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Receives playback broadcasts. All of them are ignored unless the service holds this activity's
 * playlist.
 */
public class Podcast2446$AudioServiceReceiver extends BroadcastReceiver {
		final Podcast2446 activity;
		
		public Podcast2446$AudioServiceReceiver(Podcast2446 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent inboundIntent) {
			String action = inboundIntent.getAction();
			if (activity.isPlaylistPlaying()) {
				if ("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED".equals(action)) {
					String state = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATE");
					int playerType = inboundIntent.getIntExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 0);
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				
				} else if ("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED".equals(action)) {
					// seekBar is nulled in onStop, so position updates are dropped until it is set
					// again.
					if (activity.seekBar != null) {
						int position = inboundIntent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
						activity.seekBar.setProgress(position);
						Podcast2446.updateCurrentTime(activity, TimeFormatter.formatTime(position));
					}
					
				} else if ("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				} else if ("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED".equals(action)) {

				} else if ("com.mivorio.dev128364.app130095.broadcast.ERROR".equals(action)) {
					String message = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
					// Errors replace the status text, which is kept across rotation.
					if (message != null) {
						activity.setStatusText(message);
					}
				}
			}
		}
	}
