package com.mivorio.dev128364.app130095;

import android.view.View;

final class PodcastVisibilityToggle implements Runnable {
    final Podcast2447 podcast;

    PodcastVisibilityToggle(Podcast2447 podcast2447) {
        this.podcast = podcast2447;
    }

    @Override
    public final void run() {
        // Each run flips the label: a hidden label is shown, a shown one hidden; timeHidden records it,
        // so repeated runs blink it. Nothing changes while the view is null.
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.timeHidden) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.podcast.timeHidden = !this.podcast.timeHidden;
        }
    }
}
