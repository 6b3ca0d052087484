/*
 * Runnable that recomputes Podcast7935_Episode's status, trying the playback service first and the
 * cache service second. When the playback service is missing or neither playing nor paused, the
 * cache status for getCurrentUrl is used if a cache service is present. With neither service, the
 * status stays as it was.
 */
package com.mivorio.dev128364.app130095;

/**
 * Replaces Podcast7935_Episode's "deleted" notice with the episode's state again. Playing or
 * paused on the playback service wins; otherwise the cache status for the current URL is used.
 */
final class StatusClearer implements Runnable {
    final Podcast7935_Episode episode;

    StatusClearer(final Podcast7935_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void run() {
        if (episode.audioService != null) {
            if (episode.audioService.isPlaying()) {
                episode.updateStatus(CacheState.PLAYING);
            }
            else if (episode.audioService.isPaused()) {
                episode.updateStatus(CacheState.PAUSED);
            }
            else if (episode.cacheService != null) {
                episode.updateStatus(episode.cacheService.getStatus(episode.getCurrentUrl()));
            }
        }
        else if (episode.cacheService != null) {
            episode.updateStatus(episode.cacheService.getStatus(episode.getCurrentUrl()));
        }

        // Runs on every pass, even when no status was set above.
        episode.updateDownloadMenu();
    }
}
