/*
 * Scrolls the given ScrollView to the podcast's saved trackInfoScrollY, always at horizontal
 * offset 0.
 */
package com.mivorio.dev128364.app130095;

import android.widget.ScrollView;

final class ScrollToPositionTask implements Runnable {
    final Podcast7935 podcast;
    final ScrollView view;
    
    ScrollToPositionTask(final Podcast7935 podcast, final ScrollView view) {
        this.podcast = podcast;
        this.view = view;
    }
    
    @Override
    public void run() {
        view.scrollTo(0, podcast.trackInfoScrollY);
    }
}
