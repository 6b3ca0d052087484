/*
 * Clears the podcast's showingTrackInfo flag when the dialog this listener is attached to is
 * cancelled.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

final class DismissOnCancelListener implements DialogInterface.OnCancelListener {
    final Podcast7935 podcast;
    
    DismissOnCancelListener(final Podcast7935 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void onCancel(final DialogInterface dialog) {
        podcast.showingTrackInfo = false;
    }
}
