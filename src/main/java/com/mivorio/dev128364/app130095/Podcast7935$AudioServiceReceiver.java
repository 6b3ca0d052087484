package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Every broadcast is dropped unless the service is playing this screen's playlist, so another
 * playlist's playback never changes this list.
 */
public class Podcast7935$AudioServiceReceiver extends BroadcastReceiver {
	
	final Podcast7935 activity;
	
	public Podcast7935$AudioServiceReceiver(Podcast7935 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		boolean isPlaying = activity.isPlayingPlaylist();
		if (isPlaying) {
			if ("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATE");
				int playerType = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 0);
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED".equals(action)) {
				// The position is applied only when the progress bar exists; the time label is
				// looked up lazily and cached.
				if (activity.progressBar != null) {
					int seekPosition = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
					activity.progressBar.setProgress(seekPosition);
					if (activity.timeCurrentView == null) {
						activity.timeCurrentView = (TextView)activity.findViewById(R.id.time_current);
					}
					if (activity.timeCurrentView != null) {
						activity.timeCurrentView.setText(TimeFormatter.formatTime(seekPosition));
					}
				}
			} else if ("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev128364.app130095.broadcast.ERROR".equals(action)) {
				String message = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
				if (message != null) {
					// An error replaces the track title, and through setTrackTitle also
					// statusText, so it survives recreation.
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
