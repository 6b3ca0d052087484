/*
 * Click listener for the track-info dialog's buttons; it mirrors TrackInfoCancelListener, so the
 * screen's showingTrackInfo flag drops whichever way the dialog is dismissed.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

final class TrackInfoOkListener implements DialogInterface.OnClickListener {
    final Podcast2446 podcast;

    TrackInfoOkListener(Podcast2446 podcast2446) {
        this.podcast = podcast2446;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any button clears the flag; which is not checked.
        this.podcast.showingTrackInfo = false;
    }
}
