/*
 * Recomputes the episode's shown status on each run. A playing or paused playback service takes
 * priority; otherwise the cache service's stored status for the current URI is used. The episode
 * is reached through the receiver's episode field.
 */
package com.mivorio.dev128364.app130095;

final class EpisodeCacheStateUpdater implements Runnable {
    final Podcast2446_Episode.AudioCacheServiceReceiver receiver;

    EpisodeCacheStateUpdater(Podcast2446_Episode.AudioCacheServiceReceiver audioCacheServiceReceiver) {
        this.receiver = audioCacheServiceReceiver;
    }

    @Override
    public final void run() {
        // The checks run in order: PLAYING, then PAUSED, then the cache status. If neither service
        // exists, no status is set.
        if (this.receiver.episode.audioService != null) {
            if (this.receiver.episode.audioService.isPlaying()) {
                this.receiver.episode.updateStatus(CacheState.PLAYING);
            } else if (this.receiver.episode.audioService.isPaused()) {
                this.receiver.episode.updateStatus(CacheState.PAUSED);
            } else if (this.receiver.episode.cacheService != null) {
                this.receiver.episode.updateStatus(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUri()));
            }
        } else if (this.receiver.episode.cacheService != null) {
            this.receiver.episode.updateStatus(this.receiver.episode.cacheService.getStatus(this.receiver.episode.getCurrentUri()));
        }
        // This runs on every path, even when no status was updated.
        this.receiver.episode.updateDownloadItems();
    }
}
