/*
 * Resets showingTrackInfo to false on any dialog button. The which argument is not read.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

final class PodcastDialogClickListener implements DialogInterface.OnClickListener {
    final Podcast2447 podcast;

    PodcastDialogClickListener(Podcast2447 podcast2447) {
        this.podcast = podcast2447;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.podcast.showingTrackInfo = false;
    }
}
