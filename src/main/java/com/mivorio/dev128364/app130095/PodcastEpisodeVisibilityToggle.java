/*
 * Each run switches the Podcast7935 episode's current-time text between visible and invisible and
 * records the state in timeHidden. INVISIBLE keeps the view's space in the layout. Nothing happens
 * while the view is null.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;

final class PodcastEpisodeVisibilityToggle implements Runnable {
    final Podcast7935_Episode episode;
    
    PodcastEpisodeVisibilityToggle(final Podcast7935_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public void run() {
        if (episode.currentTimeText != null) {
            if (episode.timeHidden) {
                episode.currentTimeText.setVisibility(View.VISIBLE);
            }
            else {
                episode.currentTimeText.setVisibility(View.INVISIBLE);
            }
            episode.timeHidden = !episode.timeHidden;
        }
    }
}
