/*
 * Sets the episode screen's status text in order of priority: PLAYING if the audio service plays,
 * PAUSED if it is paused, otherwise the cache service's status for the current file URL. Without
 * an audio service only the cache status is used. Menu items are updated in every case, even when
 * no status text was set.
 */
package com.mivorio.dev128364.app130095;

final class EpisodeStateUpdater implements Runnable {
    final Podcast2447_Episode.AudioCacheServiceReceiver receiver;
    
    EpisodeStateUpdater(final Podcast2447_Episode.AudioCacheServiceReceiver receiver) {
        this.receiver = receiver;
    }
    
    @Override
    public void run() {
        if (receiver.episode.audioService != null) {
            if (receiver.episode.audioService.isPlaying()) {
                receiver.episode.setStatusText(CacheState.PLAYING);
            }
            else if (receiver.episode.audioService.isPaused()) {
                receiver.episode.setStatusText(CacheState.PAUSED);
            }
            else if (receiver.episode.audioCache != null) {
                receiver.episode.setStatusText(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFileUrl()));
            }
        }
        else if (receiver.episode.audioCache != null) {
            receiver.episode.setStatusText(receiver.episode.audioCache.getStatus(receiver.episode.getCurrentFileUrl()));
        }
        
        receiver.episode.updateMenuItems();
    }
}
