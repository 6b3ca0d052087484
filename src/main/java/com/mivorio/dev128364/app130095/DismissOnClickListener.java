/*
 * Clears the podcast's showingTrackInfo flag when any button of the attached dialog is clicked;
 * which button it was is ignored.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

final class DismissOnClickListener implements DialogInterface.OnClickListener {
    final Podcast7935 podcast;
    
    DismissOnClickListener(final Podcast7935 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int button) {
        podcast.showingTrackInfo = false;
    }
}
