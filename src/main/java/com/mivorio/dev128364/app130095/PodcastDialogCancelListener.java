/*
 * Resets the podcast's showingTrackInfo flag to false when a dialog is cancelled. The track info
 * callbacks set this flag to true.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

final class PodcastDialogCancelListener implements DialogInterface.OnCancelListener {
    final Podcast2447 podcast;

    PodcastDialogCancelListener(Podcast2447 podcast2447) {
        this.podcast = podcast2447;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.podcast.showingTrackInfo = false;
    }
}
