package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Handles AudioCacheService broadcasts for the list screen. STATUS_CHANGE redraws the rows.
 * DOWNLOADED and ALREADY_IN_CACHE start playback when AUTOPLAY is set. DELETED shows a toast only
 * for this playlist's tracks. LOADED for this screen's cache file starts a CacheRefreshTask. ERROR
 * shows the message in a toast.
 */
public class Podcast7935$AudioCacheServiceReceiver extends BroadcastReceiver {
	
	final Podcast7935 activity;
	
	public Podcast7935$AudioCacheServiceReceiver(Podcast7935 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Podcast7935 activity = this.activity;
		String action = intent.getAction();
		if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
			BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED".equals(action) || "com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				int index = -1;
				if (activity.playlist != null) {
					index = activity.playlist.indexOfUri(fromUri);
				}
				// A source that isn't in this playlist is ignored, even when autoplay was
				// requested.
				if (index != -1) {
					if (intent.getBooleanExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false)) {
						if (activity.audioService != null) {
					    	activity.audioService.setPlaylist(activity.playlist);
							activity.audioService.setPlayerType(2);
					    	activity.audioService.setAutoAdvance(true);
						}
						// Playback is started with a start intent, so it works even while the
						// service is unbound; startAudioService then binds so the screen follows
						// playback.
						Intent playIntent = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, activity, AudioService.class);
						playIntent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", index);
						playIntent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
						activity.startService(playIntent);
						activity.startAudioService();
					}
				}
			}
		} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED".equals(action)) {
			String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
			if (fromUri != null && fromUri.length() > 0) {
				if (activity.playlist != null) {
					if (activity.playlist.indexOfUri(fromUri) != -1) {
						Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}
			}
		} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED".equals(action)) {
			String cacheFile = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILENAME");
			// LOADED broadcasts for any other cache file are ignored.
			if (cacheFile != null && cacheFile.equals("Podcast7935_cache.dat")) {
				activity.loadTask = new CacheRefreshTask(activity);
		        if (activity.loadTask != null) activity.loadTask.execute();
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED".equals(action)) {
		} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR".equals(action)) {
			String message = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
			if (message != null && message.length() > 0) {
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		}
	}
}
