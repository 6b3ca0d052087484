/*
 * Cancel listener for the track-info dialog; it holds the screen so that a back press or a touch
 * outside resets showingTrackInfo the same way TrackInfoOkListener does for a button.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

final class TrackInfoCancelListener implements DialogInterface.OnCancelListener {
    final Podcast2446 podcast;

    TrackInfoCancelListener(Podcast2446 podcast2446) {
        this.podcast = podcast2446;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Cleared on cancel as well as on click, so the flag is false however the dialog closes.
        this.podcast.showingTrackInfo = false;
    }
}
