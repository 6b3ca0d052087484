package com.mivorio.dev128364.app130095;

import android.widget.SeekBar;

final class EpisodeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final Podcast7935_Episode episode;
    
    EpisodeSeekBarListener(final Podcast7935_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
        // Only user drags act. setProgress from the progress tasks arrives with fromUser false, so
        // those updates don't seek.
        if (fromUser && episode.audioService != null) {
            boolean isCurrent = false;
            if (episode.playlist != null) {
                isCurrent = episode.playlist.isSameList(episode.audioService.getPlaylist()) && episode.audioService.getTrackIndex() == episode.currentTrack;
            }
            
            // Seeks only when the service is on this playlist and track. Otherwise only the shown
            // time and the cached progress change.
            if (isCurrent) {
                episode.audioService.seekTo(progress);
            }
            
            episode.setCurrentTime(TimeFormatter.formatTime(progress));
            if (episode.cacheService != null) {
                episode.cacheService.setProgress(episode.getCurrentFileUrl(), progress);
            }
        }
    }
    
    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }
    
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
