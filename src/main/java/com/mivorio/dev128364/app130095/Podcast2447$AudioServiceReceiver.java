package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Updates the list, seek bar and title from AudioService broadcasts, but only while the service is
 * playing this activity's playlist. Every other broadcast is ignored.
 */
public class Podcast2447$AudioServiceReceiver extends BroadcastReceiver {
    final Podcast2447 activity;

    public Podcast2447$AudioServiceReceiver(Podcast2447 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(activity.isPlayingPlaylist()) {
            if("com.mivorio.dev128364.app130095.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATE");
                int playerType = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 0);

                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if("com.mivorio.dev128364.app130095.broadcast.POSITION_CHANGED".equals(action)) {
                // Position updates are dropped while no seek bar is attached.
                if(activity.seekBar != null) {
                    int position = intent.getIntExtra("com.mivorio.dev128364.app130095.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.formatTime(position));
                }
            } else if("com.mivorio.dev128364.app130095.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
            } else if("com.mivorio.dev128364.app130095.broadcast.TRACK_CHANGED".equals(action)) {
            } else if("com.mivorio.dev128364.app130095.broadcast.ERROR".equals(action)) {
                String msg = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");

                // Errors replace the track title text and are saved with it in
                // onSaveInstanceState.
                if(msg != null) {
                    activity.showTrackTitle(msg);
                }
            }
        }
    }
}
