/*
 * Each run switches the current-time text between visible and invisible and records the new state
 * in timeHidden. INVISIBLE keeps the view's layout space, so nearby views do not move. Nothing
 * happens while the view is null.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;

final class EpisodeVisibilityToggle2 implements Runnable {
    final Podcast2447_Episode episode;
    
    EpisodeVisibilityToggle2(final Podcast2447_Episode episode) {
        this.episode = episode;
    }
    
    @Override
    public void run() {
        if (episode.timeCurrentText != null) {
            if (episode.timeHidden) {
                episode.timeCurrentText.setVisibility(View.VISIBLE);
            }
            else {
                episode.timeCurrentText.setVisibility(View.INVISIBLE);
            }
            episode.timeHidden = !episode.timeHidden;
        }
    }
}
