/*
 * Connects the audio service to the podcast activity and reconciles playlists. An empty service
 * list is replaced by the activity's list. A service list equal to the activity's becomes the
 * activity's list and the adapter's too. In both cases the player type is set to 2 and caching
 * follows showDownloadOptions. Then a cache refresh starts, the list view is updated when flagged,
 * and the options menu is always rebuilt.
 */
package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaylistServiceConnection implements ServiceConnection {
    final Podcast7935 podcast;
    
    PlaylistServiceConnection(final Podcast7935 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service) {
        podcast.audioService = (AudioService) ((ServiceBinder)service).getService();
        podcast.audioServiceConnected = true;
        
        if (podcast.playlist != null && podcast.audioService != null) {
            final Playlist remote = podcast.audioService.getPlaylist();
            
            // A non-empty service list that is a different list is neither replaced nor adopted,
            // and no service settings are changed.
            if (remote != null && remote.size() != 0) {
                if (podcast.playlist.isSameList(remote)) {
                    podcast.playlist = remote;
                    podcast.audioService.setPlayerType(2);
                    // The cache setting comes from the static showDownloadOptions flag.
                    podcast.audioService.setUseCache(Podcast7935.showDownloadOptions);
                    final EpisodeAdapter adapter = (EpisodeAdapter)podcast.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(remote);
                    }
                }
            }
            else {
                podcast.audioService.setPlaylist(podcast.playlist);
                podcast.audioService.setPlayerType(2);
                podcast.audioService.setUseCache(Podcast7935.showDownloadOptions);
            }
            
            // Runs after the playlists are reconciled, so the refresh compares against the
            // service's current list.
            podcast.startCacheRefresh();
            
            // The list is refreshed only when needsListRefresh is set.
            if (podcast.needsListRefresh) {
                podcast.updateList(podcast.getListView());
            }
        }
        
        // Outside the check, so the menu is rebuilt even when there is no playlist or no service.
        podcast.invalidateOptionsMenu();
    }
    
    @Override
    public void onServiceDisconnected(final ComponentName name) {
        // Only the flag is cleared; the audioService reference keeps its value.
        podcast.audioServiceConnected = false;
    }
}
