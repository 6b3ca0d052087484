package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Reacts to AudioCacheService broadcasts for this screen. It redraws the list on status changes,
 * auto-plays finished downloads that asked for it, and reports deletions and errors.
 */
public class Podcast2447$AudioCacheServiceReceiver extends BroadcastReceiver {
    final Podcast2447 activity;

    public Podcast2447$AudioCacheServiceReceiver(Podcast2447 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        Podcast2447 activity = this.activity;
        String action = intent.getAction();

        if("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
            BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } else if("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
            String url = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");

            if(url != null && url.length() > 0) {
                int startIndex = -1;

                if(activity.playlist != null) {
                    startIndex = activity.playlist.indexOfUri(url);
                }

                // Only URIs found in this activity's playlist are acted on. Downloads for other
                // lists are ignored.
                if(startIndex != -1) {
                    boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false);

                    // AUTOPLAY comes from the download request. Only "download and play" sets it
                    // to true.
                    if(autoPlay) {
                        if(activity.audioService != null) {
                            activity.audioService.setPlaylist(activity.playlist);
                            activity.audioService.setPlayerType(2);
                            activity.audioService.setAutoAdvance(true);
                        }

                        Intent serviceIntent = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, activity, AudioService.class);

                        serviceIntent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", startIndex);
                        serviceIntent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
                        activity.startService(serviceIntent);

                        // Binds to the service if it is not bound yet, so the activity can track
                        // the playback it just started.
                        activity.startAudioService();
                    }
                }
            }
        } else if("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED".equals(action)) {
            String uri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");

            if(uri != null && uri.length() > 0) {
                if(activity.playlist != null && activity.playlist.indexOfUri(uri) != -1) {
                    Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
                }
            }
        } else if("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED".equals(action)) {
            String file = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILENAME");

            // Only the load of this screen's cache file triggers a refresh. Other cache files are
            // ignored.
            if(file != null && file.equals("Podcast2447_cache.dat")) {
                activity.startCacheRefresh();

                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();

                if(adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        } else if("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED".equals(action)) {
        } else if("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR".equals(action)) {
            String msg = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");

            if(msg != null && msg.length() > 0) {
                Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
            }
        }
    }
}
