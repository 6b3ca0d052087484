package com.mivorio.dev128364.app130095;

import android.view.View;

final class EpisodeVisibilityToggle implements Runnable {
    final Podcast2446_Episode episode;

    EpisodeVisibilityToggle(Podcast2446_Episode episode) {
        this.episode = episode;
    }

    @Override
    public final void run() {
        // Each run flips the label: a hidden label is shown, a shown one hidden; timeHidden records it,
        // so repeated runs blink it. Nothing changes while the view is null.
        if (this.episode.currentTimeText != null) {
            if (this.episode.timeHidden) {
                this.episode.currentTimeText.setVisibility(View.VISIBLE);
            } else {
                this.episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            this.episode.timeHidden = !this.episode.timeHidden;
        }
    }
}
