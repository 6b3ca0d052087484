/*
 * Updates the Podcast2447 episode seek bar and current-time text from the audio service while it
 * plays or is paused. While playing it reposts progressUpdater every 1000 ms, so the display
 * refreshes about once a second; while paused it updates once and stops.
 */
package com.mivorio.dev128364.app130095;

final class EpisodeProgressTask implements Runnable {
    final Podcast2447_Episode episode;
    
    EpisodeProgressTask(final Podcast2447_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public void run() {
        if (episode.seekBar != null && episode.audioService != null && (episode.audioService.isPlaying() || episode.audioService.isPaused())) {
            boolean isCurrent = false;
            if (episode.playlist != null) {
                // The position is shown only when the service is on this screen's list and track;
                // otherwise the bar is left unchanged.
                isCurrent = episode.playlist.isSameList(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack;
            }
            
            if (isCurrent) {
                final int position = episode.audioService.getCurrentPosition();
                // A position of 0 or below is shown as 0 and "0:00".
                if (position > 0) {
                    episode.seekBar.setProgress(position);
                    episode.setCurrentTime(TimeFormatter.formatTime(position));
                }
                else {
                    episode.seekBar.setProgress(0);
                    episode.setCurrentTime("0:00");
                }
            }
            
            // Rescheduling happens only while playing, so pausing or stopping ends the update
            // loop.
            if (episode.audioService.isPlaying()) {
                episode.seekBar.postDelayed(episode.progressUpdater, 1000L);
            }
        }
    }
}
