/*
 * Copies the playback position to the seek bar and time label. While playing, it reposts the
 * podcast's positionUpdater every 1000 ms. Unlike the episode updater, it does not check which
 * playlist or track the service holds.
 */
package com.mivorio.dev128364.app130095;

final class PodcastProgressUpdater implements Runnable {
    final Podcast2447 podcast;

    PodcastProgressUpdater(Podcast2447 podcast2447) {
        this.podcast = podcast2447;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            int progress;
            // Without a seek bar, nothing is updated or rescheduled.
            if (this.podcast.seekBar != null) {
                progress = this.podcast.audioService.getCurrentPosition();
                // -1 is the only value shown as "0:00", and the bar is given -1 unchanged. Any
                // other value, including 0, goes through formatTime.
                if (progress != -1) {
                    this.podcast.seekBar.setProgress(progress);
                    this.podcast.setCurrentTimeText(TimeFormatter.formatTime(progress));
                } else {
                    this.podcast.seekBar.setProgress(progress);
                    this.podcast.setCurrentTimeText("0:00");
                }
                // When the service is paused or stopped, nothing is reposted, and updates stop.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.positionUpdater, 1000);
                }
            }
        }
    }
}
