/*
 * On click, pauses playback through the episode screen; the byte constructor argument is ignored.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;

final class EpisodePlayClickListener implements View.OnClickListener {
    final Podcast2447_Episode episode;
    
    private EpisodePlayClickListener(final Podcast2447_Episode episode) {
        this.episode = episode;
    }
    
    EpisodePlayClickListener(final Podcast2447_Episode episode, final byte marker) {
        this(episode);
    }
    
    @Override
    public void onClick(final View v) {
        episode.pausePlayback();
    }
}
