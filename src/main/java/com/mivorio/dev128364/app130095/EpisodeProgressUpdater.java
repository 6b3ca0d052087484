/*
 * Copies the playback position to the seek bar and time label while the service is playing or
 * paused. While playing, it reposts the episode's positionUpdater every 1000 ms. Nothing happens
 * without a seek bar or a playback service.
 */
package com.mivorio.dev128364.app130095;

final class EpisodeProgressUpdater implements Runnable {
    final Podcast2446_Episode episode;

    EpisodeProgressUpdater(Podcast2446_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        if (this.episode.seekBar != null && this.episode.audioService != null && (this.episode.audioService.isPlaying() || this.episode.audioService.isPaused())) {
            boolean isLoaded;
            boolean isSamePlaylist = this.episode.playlist != null && this.episode.playlist.isSameList(this.episode.audioService.getPlaylist());
            // The position is shown only when the service holds the same playlist and sits on
            // currentTrack. Otherwise the bar is left as it is, but rescheduling below still
            // happens.
            if (!isSamePlaylist || this.episode.audioService.getTrackIndex() != this.episode.currentTrack) {
                isLoaded = false;
            } else {
                isLoaded = true;
            }
            if (isLoaded) {
                int elapsed = this.episode.audioService.getCurrentPosition();
                // A position of 0 or less shows as progress 0 with "0:00". For example, 65000 is
                // passed to formatTime unchanged.
                if (elapsed > 0) {
                    this.episode.seekBar.setProgress(elapsed);
                    this.episode.setCurrentTime(TimeFormatter.formatTime(elapsed));
                } else {
                    this.episode.seekBar.setProgress(0);
                    this.episode.setCurrentTime("0:00");
                }
            }
            // When paused, nothing is reposted, so updates stop until something posts the updater
            // again.
            if (this.episode.audioService.isPlaying()) {
                this.episode.seekBar.postDelayed(this.episode.positionUpdater, 1000);
            }
        }
    }
}
