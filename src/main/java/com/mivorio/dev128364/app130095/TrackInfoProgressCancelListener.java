/*
 * Cancel listener for the progress dialog shown while track info loads. It stops the running task,
 * resets the screen's task and item fields, and removes the dialog so that it is built afresh the
 * next time.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

final class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener {
    final Podcast2446 podcast;

    TrackInfoProgressCancelListener(Podcast2446 podcast2446) {
        this.podcast = podcast2446;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Does nothing when no task exists. cancel(true) allows the background thread to be
        // interrupted.
        if (this.podcast.activeTask != null) {
            this.podcast.activeTask.cancel(true);
            this.podcast.trackInfoItem = null;
            this.podcast.activeTask = null;
            this.podcast.removeDialog(Podcast2446.PROGRESS_DIALOG);
        }
    }
}
