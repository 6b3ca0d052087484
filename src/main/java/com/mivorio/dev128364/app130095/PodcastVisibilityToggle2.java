/*
 * Each run switches the podcast activity's current-time view between visible and invisible and
 * records the state in timeHidden. INVISIBLE keeps the view's layout space; nothing happens while
 * the view is null.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;

final class PodcastVisibilityToggle2 implements Runnable {
    final Podcast7935 podcast;
    
    PodcastVisibilityToggle2(final Podcast7935 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void run() {
        if (podcast.timeCurrentView != null) {
            if (podcast.timeHidden) {
                podcast.timeCurrentView.setVisibility(View.VISIBLE);
            }
            else {
                podcast.timeCurrentView.setVisibility(View.INVISIBLE);
            }
            podcast.timeHidden = !podcast.timeHidden;
        }
    }
}
