/*
 * Scrolls the given ScrollView to x 0 and y trackInfoScrollY. The offset is read when run, not
 * when the runnable is constructed.
 */
package com.mivorio.dev128364.app130095;

import android.widget.ScrollView;

final class PodcastScrollRunnable implements Runnable {
    final Podcast2447 podcast;
    final ScrollView scrollView;

    PodcastScrollRunnable(Podcast2447 podcast2447, ScrollView scrollView) {
        this.podcast = podcast2447;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
