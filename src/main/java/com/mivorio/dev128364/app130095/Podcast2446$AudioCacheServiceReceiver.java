package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.Toast;

/**
 * Receives cache service broadcasts for this screen. Registered in onStart and unregistered in
 * onStop.
 */
public class Podcast2446$AudioCacheServiceReceiver extends BroadcastReceiver {
		final Podcast2446 activity;
		
		public Podcast2446$AudioCacheServiceReceiver(Podcast2446 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent inboundIntent) {
			String action = inboundIntent.getAction();
			if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED".equals(action) || 
					"com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
				String uri = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
				// Uris outside this playlist are ignored.
				if (uri != null && uri.length() > 0 && activity.playlist != null) {
					int index = activity.playlist.indexOfUri(uri);
					
					if (index != -1) {
						boolean autoplay = inboundIntent.getBooleanExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false);
						if (autoplay) {
					        if (activity.audioService != null) {
					        	activity.audioService.setPlaylist(activity.playlist);
								activity.audioService.setPlayerType(2);
								activity.audioService.setAutoAdvance(true);
					        }

							// The PLAY intent is built directly because audioService may not be
							// bound yet. bindAudioService afterwards attaches to the running
							// service.
							Intent intent = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, activity, AudioService.class);
							intent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", index);
							intent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
							activity.startService(intent);
							activity.bindAudioService();
						}
					}
				}
				
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED".equals(action)) {
				String uri = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
				if (uri != null && uri.length() > 0 && activity.playlist != null) {
					int index = activity.playlist.indexOfUri(uri);
					
					if (index != -1) {
						Toast.makeText(activity, R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
					}
				}

			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED".equals(action)) {
				String filename = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILENAME");
				// Only the cache file named for this screen starts the cache load task, which is
				// cancelled in onStop.
				if (filename != null && filename.equals(Podcast2446.CACHE_FILENAME)) {
					Podcast2446.startCacheLoad(activity);
					BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
					if (adapter != null)
						adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED".equals(action)) {
				
			} else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR".equals(action)) {
				String message = inboundIntent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
				// Empty or missing messages produce no toast.
				if (message != null && message.length() > 0)
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}
		}
	}
