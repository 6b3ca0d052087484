/*
 * Connection callbacks that store the bound playback service on the Radio12638 activity and
 * reconcile playlists between them. On connect, it refreshes the now-playing display and starts
 * the time blink if the service is paused on this playlist. It then either installs the activity's
 * playlist into an empty service or adopts the service's instance when both hold the same list,
 * and finally runs any pending sync. Disconnect only clears serviceBound.
 */
package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service. It either gives the service the activity's playlist
 * or adopts the playlist the service already holds.
 */
final class Radio12638_AudioServiceConnection implements ServiceConnection {
	final Radio12638 radio;

    Radio12638_AudioServiceConnection(Radio12638 main) {
    	radio = main;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // called when the connection with the service is established
    	radio.audioService = (AudioService) ((ServiceBinder) service).getService();
    	// serviceBound tracks the binding, and onServiceDisconnected clears it.
    	radio.serviceBound = true;
    	
    	radio.updateNowPlaying();
    	
    	// The time starts blinking only when the service is paused on this playlist.
    	if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
    		radio.startTimeBlink();
    	}
    	
    	if (radio.playlist != null && radio.audioService != null) {
    		final Playlist aPlaylist = radio.audioService.getPlaylist();
    		// A missing or empty service playlist means nothing is loaded, so the activity's
    		// playlist is installed.
    		if (aPlaylist == null || aPlaylist.size() == 0 ) {
    			// Start fresh
    			radio.audioService.setPlaylist(radio.playlist);
    			// Player type 3 and the cache setting are applied in both handoff branches; a
    			// service holding a different list gets neither, and its playlist is left in
    			// place.
    			radio.audioService.setPlayerType(3);
    			radio.audioService.setUseCache(Radio12638.useCache);
    		}
    		else if (radio.playlist.isSameList(aPlaylist)) {
    			// Service already holds this playlist
    			radio.playlist = aPlaylist; // use the service's playlist instance
    			radio.audioService.setPlayerType(3);
    			radio.audioService.setUseCache(Radio12638.useCache);
        		// Gives the adapter the same instance, so the list view and the service share one
        		// Playlist object.
        		final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
        		if (adapter != null) { 
        			adapter.setPlaylist(aPlaylist);
        		}
    		}

            // Syncing runs only after the playlist handoff above.
            if (radio.pendingPlaylistSync) {
            	radio.syncServicePlaylist(radio.playlist);
        		radio.refreshListView(radio.getListView());
            }
    	}
 	}

    @Override
    public final void onServiceDisconnected(ComponentName name) {
    	radio.serviceBound = false;
    }
}
