/*
 * Copies the audio service's position into the screen's seek bar and current-time label. Each run
 * updates once and reposts podcast.updateRunnable only while audio is playing, so after a pause or
 * stop the updates stay stopped until that runnable is posted again.
 */
package com.mivorio.dev128364.app130095;

final class UpdateTask implements Runnable {
    final Podcast2446 podcast;

    UpdateTask(Podcast2446 podcast2446) {
        this.podcast = podcast2446;
    }

    @Override
    public final void run() {
        if (this.podcast.audioService != null) {
            int progress;
            // Without a seek bar, nothing is updated or rescheduled.
            if (this.podcast.seekBar != null) {
                progress = this.podcast.audioService.getCurrentPosition();
                // -1 means no position, and the label shows 0:00.
                if (progress != -1) {
                    this.podcast.seekBar.setProgress(progress);
                    // 45300 ms gives 45 whole seconds and shows as 0:45.
                    Podcast2446.updateCurrentTime(this.podcast, TimeFormatter.formatTime(progress));
                } else {
                    this.podcast.seekBar.setProgress(progress);
                    Podcast2446.updateCurrentTime(this.podcast, "0:00");
                }
                // Reschedules every 1000 ms, but only while playing.
                if (this.podcast.audioService.isPlaying()) {
                    this.podcast.seekBar.postDelayed(this.podcast.updateRunnable, 1000);
                }
            }
        }
    }
}
