/*
 * A click listener that holds one Podcast7935_Episode screen; each click asks that screen to play
 * its track using the screen's own playMode field.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;

/**
 * The play button of Podcast7935_Episode: plays the episode in the screen's current play mode.
 */
final class PlayClickListener implements View.OnClickListener {
    final Podcast7935_Episode episode;

    PlayClickListener(final Podcast7935_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onClick(final View v) {
        // The playMode is read at click time, not when the listener was built.
        episode.playTrack(episode.playMode);
    }
}
