/*
 * Pauses playback on the episode screen when clicked. The byte constructor argument is ignored and
 * only forwards to the private constructor.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;

final class EpisodeClickListener implements View.OnClickListener {
    final Podcast2446_Episode episode;

    private EpisodeClickListener(Podcast2446_Episode podcast2446Episode) {
        this.episode = podcast2446Episode;
    }

    EpisodeClickListener(Podcast2446_Episode podcast2446Episode, byte b) {
        this(podcast2446Episode);
    }

    @Override
    public final void onClick(View view) {
        this.episode.pausePlayback();
    }
}
