/*
 * Applies the user's drags on the episode seek bar. The service is seeked only when it holds this
 * screen's track. The time label and the cached progress for the current URI are updated on every
 * user drag. Programmatic changes and changes with no playback service are ignored, and the touch
 * start and stop callbacks do nothing.
 */
package com.mivorio.dev128364.app130095;

import android.widget.SeekBar;

final class EpisodeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast2446_Episode episode;

    EpisodeSeekListener(Podcast2446_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        boolean isLoaded = true;
        if (fromUser && this.episode.audioService != null) {
            boolean isSamePlaylist = this.episode.playlist != null && this.episode.playlist.isSameList(this.episode.audioService.getPlaylist());
            if (!isSamePlaylist || this.episode.audioService.getTrackIndex() != this.episode.currentTrack) {
                isLoaded = false;
            }
            // For example, if the service is on another track, there is no seek. The label and
            // cache still take the dragged value, so the progress is stored for this URI.
            if (isLoaded) {
                this.episode.audioService.seekTo(progress);
            }
            this.episode.setCurrentTime(TimeFormatter.formatTime(progress));
            if (this.episode.cacheService != null) {
                this.episode.cacheService.setProgress(this.episode.getCurrentUri(), progress);
            }
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
