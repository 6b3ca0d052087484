/*
 * A click listener that holds one Podcast7935_Episode screen and forwards every click to its
 * pausePlayback, whichever view was clicked.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;

/**
 * The pause button of Podcast7935_Episode: any click calls pausePlayback on the episode.
 */
final class PauseClickListener implements View.OnClickListener {
    final Podcast7935_Episode episode;

    PauseClickListener(final Podcast7935_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(final View v) {
        episode.pausePlayback();
    }
}
