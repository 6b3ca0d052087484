package com.mivorio.dev128364.app130095;

import android.view.View;

final class EpisodeButtonClickListener implements View.OnClickListener {
    final Podcast2446_Episode episode;

    private EpisodeButtonClickListener(Podcast2446_Episode episode) {
        this.episode = episode;
    }

    /**
     * The byte argument is ignored; it only separates this constructor from the private one.
     */
    EpisodeButtonClickListener(Podcast2446_Episode episode, byte b) {
        this(episode);
    }

    @Override
    public final void onClick(View v) {
        // Passes in the current streamMode; playTrack decides what follows from it.
        this.episode.playTrack(this.episode.streamMode);
    }
}
