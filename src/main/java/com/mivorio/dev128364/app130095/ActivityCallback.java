package com.mivorio.dev128364.app130095;

import android.view.View;

final class ActivityCallback implements Runnable {
    final Podcast2446 podcast;

    ActivityCallback(Podcast2446 podcast2446) {
        this.podcast = podcast2446;
    }

    @Override
    public final void run() {
        // Each run flips the label: visible while currentTimeShown is true, then the flag inverts,
        // so repeated runs blink it. Nothing changes while the view is null.
        if (this.podcast.currentTimeView != null) {
            if (this.podcast.currentTimeShown) {
                this.podcast.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                this.podcast.currentTimeView.setVisibility(View.INVISIBLE);
            }
            this.podcast.currentTimeShown = !this.podcast.currentTimeShown;
        }
    }
}
