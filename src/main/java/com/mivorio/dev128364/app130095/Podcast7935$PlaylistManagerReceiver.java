package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager results. LOADED and EXPANDED both adopt the manager's playlist, setting
 * repeat off and the current shuffle mode. LOADED also saves the playlist, and EXPANDED hides the
 * spinner. NOT_LOADED falls back to expanding.
 */
public class Podcast7935$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Podcast7935 activity;
	
	public Podcast7935$PlaylistManagerReceiver(Podcast7935 activity) {
		this.activity = activity;
	}
	
	// Hands the newly loaded playlist to the audio service, keeping its current track where possible
	private void expandLoaded(Playlist expandedList) {
		Podcast7935 activity = this.activity;
    	if (activity.audioService != null && expandedList != null) {
    		Playlist servicePlaylist = activity.audioService.getPlaylist();
    		if (servicePlaylist != null) {
	    		// When the service plays a different playlist whose tracks also differ, the method
	    		// returns early and the service is left alone.
	    		if (!servicePlaylist.isIdentical(activity.playlist)) {
		    		if (!servicePlaylist.isSameList(expandedList)) {
		    			return;
		    		}
	    			// The service's current index is kept while it still points at the current
	    			// item. Otherwise the item is looked up in the new list, first as an item and
	    			// then by source. If nothing is found, the index is left unchanged.
	    			int index = servicePlaylist.getCurrentIndex();
	    			if (!(index != -1 && AudioItem.isSameTrack(servicePlaylist.getItem(index), activity.audioService.getCurrentItem()))) {
	    				AudioItem trackInfo = activity.audioService.getCurrentItem();
	    				if (trackInfo != null) {
			    			index = expandedList.indexOf(trackInfo);
			    			if (index == -1) {
			    				index = expandedList.indexOfUri(trackInfo.getUri());
			    			}
	    				} else {
	    					index = -1;
	    				}
	    			}
	    			if (expandedList.isValidIndex(index)) {
	    				expandedList.setCurrentIndex(index);
	    			}
	    		}
    			expandedList.setPlaybackState(activity.audioService.getPlaybackState());
    		}
	       	activity.audioService.setPlaylist(expandedList);
	       	activity.audioService.setPlayerType(2);
    	}
	}

	@Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        	Podcast7935 audioListActivity = this.activity;
        	// Computed before the activity's playlist is replaced, so it compares against the old
        	// list. It is true when the service has no playlist or is playing the old one.
        	boolean mustUntangleAudioService = audioListActivity.audioService != null && (audioListActivity.audioService.getPlaylist() == null || audioListActivity.audioService.getPlaylist().isSameList(audioListActivity.playlist));
    		RepeatMode repeatMode = RepeatMode.OFF;
        	ShuffleMode shuffleMode = audioListActivity.getShuffleMode();
        	Playlist playlist = Podcast7935_PlaylistManager.getPlaylist();
        	if (playlist != null) {
        		audioListActivity.playlist = playlist;
	    		audioListActivity.playlist.setRepeatMode(repeatMode);
	    		audioListActivity.playlist.setShuffleMode(shuffleMode);
	    		expandLoaded(playlist);
	        	audioListActivity.updateList(audioListActivity.getListView());
	        	audioListActivity.savePlaylist();

	        	if (mustUntangleAudioService) {
	        		audioListActivity.audioService.setPlaylist(audioListActivity.playlist);
	        		audioListActivity.audioService.setPlayerType(2);
	        	}
	        	audioListActivity.invalidateOptionsMenu();
        	}
        } else if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
    		this.activity.expandPlaylist();
        } else if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        	Podcast7935 audioListActivity = this.activity;
        	boolean mustUntangleAudioService = audioListActivity.audioService != null && (audioListActivity.audioService.getPlaylist() == null || audioListActivity.audioService.getPlaylist().isSameList(audioListActivity.playlist));
    		RepeatMode repeatMode = RepeatMode.OFF;
        	ShuffleMode shuffleMode = audioListActivity.getShuffleMode();
        	Playlist playlist = Podcast7935_PlaylistManager.getPlaylist();
        	if (playlist != null) {
        		audioListActivity.playlist = playlist;
	    		audioListActivity.playlist.setRepeatMode(repeatMode);
	    		audioListActivity.playlist.setShuffleMode(shuffleMode);
	    		expandLoaded(playlist);
	        	audioListActivity.updateList(audioListActivity.getListView());

	        	if (mustUntangleAudioService) {
	        		audioListActivity.audioService.setPlaylist(audioListActivity.playlist);
	        		audioListActivity.audioService.setPlayerType(2);
	        	}
	        	audioListActivity.invalidateOptionsMenu();
        	}
            audioListActivity.hideProgress();
        } else if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev128364.app130095.Podcast7935.PlaylistManager.broadcast.ERROR".equals(action)) {
        	String statusValue = intent.getStringExtra("com.mivorio.dev128364.app130095.PlaylistManager.extra.STATUS");
        	if (statusValue != null) {
        		// valueOf throws IllegalArgumentException for a status name PlaylistStatus doesn't
        		// define.
        		PlaylistStatus status = PlaylistStatus.valueOf(statusValue);
	        	switch (status) {
	        	case ERROR_EXPANDING:
	                this.activity.hideProgress();
	        		break;
	        	default:
	        		break;
	        	}
        	}
        }
    }
}
