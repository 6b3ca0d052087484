/*
 * Updates the podcast activity's progress bar and time text from the audio service's position,
 * reposting updateRunnable every 1000 ms while playing. Unlike the episode tasks, it does not
 * check which list or track the service is on.
 */
package com.mivorio.dev128364.app130095;

final class PodcastProgressTask implements Runnable {
    final Podcast7935 podcast;
    
    PodcastProgressTask(final Podcast7935 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void run() {
        if (podcast.audioService != null) {
            if (podcast.progressBar != null) {
                final int position = podcast.audioService.getCurrentPosition();
                // Only -1 is shown as "0:00", and the bar is still given -1; any other value, 0
                // included, is formatted as a time.
                if (position != -1) {
                    podcast.progressBar.setProgress(position);
                    podcast.setCurrentTimeText(TimeFormatter.formatTime(position));
                }
                else {
                    podcast.progressBar.setProgress(position);
                    podcast.setCurrentTimeText("0:00");
                }
                // Rescheduling happens only while playing, so a pause or stop ends the loop.
                if (podcast.audioService.isPlaying()) {
                    podcast.progressBar.postDelayed(podcast.updateRunnable, 1000L);
                }
            }
        }
    }
}
