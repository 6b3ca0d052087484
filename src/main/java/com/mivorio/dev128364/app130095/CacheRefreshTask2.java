/*
 * Walks the activity's playlist in the background and brings each entry's cache record in line
 * with storage and with the audio service's playback. doInBackground returns a Boolean change
 * flag, and onPostExecute reads it to decide whether to refresh the list adapter. The radio field
 * must be set before execute, because it is read right away.
 */
package com.mivorio.dev128364.app130095;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask2 extends AsyncTask<Object, Void, Object> {
	Radio12637 radio;
	
	@Override
	protected final Object doInBackground(Object... args) {
		// With no playlist or no cache service, nothing is checked and the result is false.
		if (radio.playlist != null && radio.cacheService != null) {
			boolean changed = false;

			final boolean cacheEnabled = StorageUtils.isMounted();

			final boolean storageWritable = StorageUtils.isExternalStorageAvailable();
			
			if (radio.audioService != null) {
				// playlistOk holds only when the service is playing this same list; otherwise
				// currentItem is AudioItem.empty() rather than the service's item.
				final boolean playlistOk = radio.playlist.isSameList(radio.audioService.getPlaylist());
				final AudioItem currentItem = playlistOk ? radio.audioService.getCurrentItem() : AudioItem.empty();
		    	// The loop stops early once the task is cancelled, and the partial flag is still
		    	// returned.
		    	for (int i=0, n=radio.playlist.size(); i < n && ! isCancelled(); ++i) {
		    		final AudioItem item = radio.playlist.getItem(i);
		    		
		    		if (item != null) {
		    			final String url = item.getUri();

		    			final boolean sameItem = item.isSameTrack(currentItem); 
						if (radio.cacheService.contains(url)) {
							final CacheItem cacheItem = radio.cacheService.getItem(url);

			    			// A record marked cached is cleared when storage is not mounted or
			    			// radio.isCached no longer finds the file.
			    			if (cacheItem.isCached() && (!cacheEnabled || !radio.isCached(url))) {
			        			radio.cacheService.setCached(url, false);
			        			changed = true;
			    			}
			
			    			final CacheState state = cacheItem.getState();
							// Queued remote entries are queued again for download while storage is
							// writable.
							if (storageWritable && state == CacheState.QUEUED) {
			    				if (item.isRemote() && !item.isLocalFile()) {
			    					radio.cacheService.queueDownload(item.getUri(), false, false);
			    				}
			    			}
							else if ((state == CacheState.PLAYING || state == CacheState.STREAMING) && 
									(!playlistOk || !sameItem)) {
								// A PLAYING or STREAMING record that is not the service's current
								// track on this list drops to STOPPED.
								radio.cacheService.setStatus(url, CacheState.STOPPED);
								changed = true;
							}
						}
		    			
		    			
		    			// The service's current track takes STREAMING, PLAYING or PAUSED from the
		    			// live state; a track that is neither playing nor paused keeps its status.
		    			if (playlistOk && sameItem) {
	    					if (radio.audioService.isPlaying()) {
		    		    		if (radio.audioService.isStreaming()) {
		    		    			radio.cacheService.setStatus(url, CacheState.STREAMING);
		    		    			changed = true;
		    					}
		    		    		else {
		    		    			radio.cacheService.setStatus(url, CacheState.PLAYING);
		    		    			changed = true;
		    		    		}
	    					}
	    					else if (radio.audioService.isPaused()) {
	    						radio.cacheService.setStatus(url, CacheState.PAUSED);
		    					changed = true;
	    					}
		    			}
		    		}
		    	}
		    	return changed;
			}
			
	    	// Without an audio service, only the cached flags are checked and playback statuses
	    	// are left alone.
	    	for (int i=0, n=radio.playlist.size(); i < n && ! isCancelled(); ++i) {
	    		final AudioItem item = radio.playlist.getItem(i);
	    		if (item != null) {
	    			final String url = item.getUri();
					if (radio.cacheService.contains(url)) {
						final CacheItem cacheItem = radio.cacheService.getItem(url);
						if (cacheItem.isCached() && (!cacheEnabled || !radio.isCached(url))) {
				        	radio.cacheService.setCached(url, false);
				        	changed = true;
						}
					}
	    			
				}
	    	}
			
			return new Boolean(changed);
		}
		else {
			return new Boolean(false);
		}
    }
	
	@Override
	protected final void onCancelled() {
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		// Every path through doInBackground returns a Boolean, so this cast holds.
		final Boolean cacheUpdated = (Boolean) result;
		
    	// A cancelled task leaves the list alone even when records changed.
    	if (! isCancelled()) {
    		if (cacheUpdated.booleanValue()) {
    			final BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
    			if (adapter != null) {
    				adapter.notifyDataSetChanged();
    			}
    		}
    	}
	}
}
