/*
 * On click, starts playback on the episode screen using that screen's current playbackMode.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;

final class EpisodeActionClickListener implements View.OnClickListener {
    final Podcast2447_Episode episode;
    
    private EpisodeActionClickListener(final Podcast2447_Episode episode) {
        this.episode = episode;
    }
    
    /**
     * The byte argument is ignored; this constructor only passes the episode to the private one.
     */
    EpisodeActionClickListener(final Podcast2447_Episode episode, final byte marker) {
        this(episode);
    }
    
    @Override
    public void onClick(final View v) {
        episode.startPlayback(episode.playbackMode);
    }
}
