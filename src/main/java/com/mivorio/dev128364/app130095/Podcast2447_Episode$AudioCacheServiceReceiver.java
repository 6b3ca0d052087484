package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/** Receiver to handle broadcasts from the audio cache service */
public class Podcast2447_Episode$AudioCacheServiceReceiver extends BroadcastReceiver {
	final Podcast2447_Episode episode;
	/**
	 * Constructs audio cache receiver
	 * 
	 * @param episode reference to the episode activity
	 */
	public Podcast2447_Episode$AudioCacheServiceReceiver(Podcast2447_Episode episode) {
		this.episode = episode;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Received when cache is loaded
		if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.LOADED".equals(action)) {
			String filename = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILENAME");
			// Only the load of this podcast's cache file refreshes the menu items.
			if ( (filename != null)&&(filename.equals("Podcast2447_cache.dat")) ) {
				// Update cache information when cache is loaded
				episode.updateMenuItems();
			}
		}
		
		// Received when download is started from the cache
		else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADING".equals(action)) {
		    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
		    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
		    	episode.updateMenuItems();
		    }
		}
		
		// Received when download completes or file is already in cache
		else if ( ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DOWNLOADED".equals(action))||("com.mivorio.dev128364.app130095.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) )  {
		    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
		    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
		    	// Clear the progress indicator and update menu items
		    	episode.hideDownloadProgress();
		    	episode.updateMenuItems();
		    	// With autoplay set, the status is set to PLAYING before the play intent is sent.
		    	// Without it, the file is marked DOWNLOADED.
		    	if (intent.getBooleanExtra("com.mivorio.dev128364.app130095.extra.AUTOPLAY", false)) {
			    	Intent playIntent = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY", null, episode.getApplicationContext(), AudioService.class);
		    		episode.setStatusText(CacheState.PLAYING);
		    		episode.updateCacheStatus(fromUri, CacheState.PLAYING);
		    		playIntent.putExtra("com.mivorio.dev128364.app130095.extra.TRACK_INDEX", episode.currentTrack);
		    		playIntent.putExtra("com.mivorio.dev128364.app130095.extra.PLAYER_TYPE", 2);
					episode.startAudioService(playIntent);
				}
				else {
					episode.setStatusText(CacheState.DOWNLOADED);
					episode.updateCacheStatus(fromUri, CacheState.DOWNLOADED);
				}
		    }
		}
		
		// Received on file deletion
		else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.DELETED".equals(action))  {
		    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
		    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
				episode.showStatus(context.getString(R.string.status_deleted));
				if (episode.handler != null) {
					// The deleted status stays on screen for 4500 ms, then the state updater runs.
					episode.handler.postDelayed(new EpisodeStateUpdater(this), 4500);
				}
				Toast.makeText(episode, context.getString(R.string.downloaded_file_deleted),  Toast.LENGTH_LONG).show();
		    }
		}
		
		// Received on download cancellation
		else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.CANCELLED".equals(action))  {
		    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
		    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
		    	episode.setStatusText(CacheState.CANCELLED);
		    	episode.updateMenuItems();
		    }
		}
		
		// Received on download error
		else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.ERROR".equals(action)) {
		    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FROM_URI");
		    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
				String message = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.ERROR_MESSAGE");
				if ( (message != null)&&(message.length() > 0) ) {
					episode.showStatus(context.getString(R.string.error_message, message));
				}
				else {
	        		episode.setStatusText(CacheState.ERROR);
				}
				episode.updateMenuItems();
		    }
		}
		
		// Received when audio cache status changes
		else if ("com.mivorio.dev128364.app130095.AudioCache.broadcast.STATUS_CHANGE".equals(action))  {
		    // This action carries the file under the FILE extra, not FROM_URI.
		    String fromUri = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.FILE");
		    if ( (fromUri != null)&&(fromUri.length() > 0)&&(fromUri.equals(episode.getCurrentFileUrl())) ) {
			    String statusName = intent.getStringExtra("com.mivorio.dev128364.app130095.extra.STATUS");
			    if (statusName != null) {
			    	// The status name must exactly match a CacheState constant, because valueOf
			    	// throws on any other name.
			    	CacheState newStatus = CacheState.valueOf(statusName);
		    		episode.setStatusText(newStatus);
		    		episode.updateMenuItems();
			    }
		    }
		}
	}
}
