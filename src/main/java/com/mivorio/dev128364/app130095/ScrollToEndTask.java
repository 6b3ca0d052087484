/*
 * Runnable that scrolls the given view to Podcast2446's saved offset. The offset is read at run
 * time, so it picks up the latest stored value.
 */
package com.mivorio.dev128364.app130095;

import android.widget.ScrollView;

final class ScrollToEndTask implements Runnable {
    final Podcast2446 podcast;
    final ScrollView scrollView;

    ScrollToEndTask(Podcast2446 podcast2446, ScrollView scrollView) {
        this.podcast = podcast2446;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        // Restores the saved vertical offset; the horizontal offset is always 0.
        this.scrollView.scrollTo(0, this.podcast.trackInfoScrollY);
    }
}
