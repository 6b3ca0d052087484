package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Binds the activity to the playback service. It either gives the service the activity's playlist
 * or adopts the playlist the service already holds.
 */
final class AltPlayerServiceConnection implements ServiceConnection {
	final Radio12638 radio;

    AltPlayerServiceConnection(Radio12638 main) {
    	radio = main;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        // called when the connection with the service is established
    	radio.audioService = (AudioService) ((ServiceBinder) service).getService();
    	// serviceBound tracks the binding, and onServiceDisconnected clears it.
    	radio.serviceBound = true;
    	
    	Radio12638.getLogTag();
    	radio.updateNowPlaying();
    	
    	// The play/pause button is refreshed only when the service is paused on this playlist.
    	if (radio.audioService != null && radio.isPlayingThisPlaylist() && radio.audioService.getPlaybackState() == PlaybackState.Paused) {
    		radio.updatePlayPauseButton();
    	}
    	
    	if (radio.playlist != null && radio.audioService != null) {
    		final Playlist aPlaylist = radio.audioService.getPlaylist();
    		// A missing or empty service playlist means nothing is loaded, so the activity's
    		// playlist is installed.
    		if (aPlaylist == null || aPlaylist.size() == 0 ) {
    			// Start fresh
    			radio.audioService.setPlaylist(radio.playlist);
    			radio.audioService.setPlayerType(3);
    			radio.audioService.setTrackIndex(Radio12638.getTrackIndex());
    		}
    		else if (radio.playlist.isSameList(aPlaylist)) {
    			// Service already holds this playlist
    			radio.playlist = aPlaylist; // use the service's playlist instance
    			radio.audioService.setPlayerType(3);
    			radio.audioService.setTrackIndex(Radio12638.getTrackIndex());
    			Radio12638.getTrackIndex();
        		final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
        		if (adapter != null) { 
        			adapter.setPlaylist(aPlaylist);
        		}
    		}

    		Radio12638.getTrackIndex();
            // Syncing runs only after the playlist handoff above.
            if (radio.synchronizeOnConnect) {
            	radio.synchronizeWithBackground();
        		radio.setupAudioVisualizer();
            }
    	}
 	}

    @Override
    public final void onServiceDisconnected(ComponentName arg0) {
    	radio.serviceBound = false;
    }
}
