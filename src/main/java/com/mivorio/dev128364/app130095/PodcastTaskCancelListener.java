/*
 * Runs when a dialog is cancelled. When currentTask is set, it cancels that task with
 * interruption, clears the task and trackInfoItem, and removes the retrieving dialog. With no task
 * it does nothing.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

final class PodcastTaskCancelListener implements DialogInterface.OnCancelListener {
    final Podcast2447 podcast;

    PodcastTaskCancelListener(Podcast2447 podcast2447) {
        this.podcast = podcast2447;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.podcast.currentTask != null) {
            this.podcast.currentTask.cancel(true);
            this.podcast.trackInfoItem = null;
            this.podcast.currentTask = null;
            this.podcast.removeDialog(Podcast2447.RETRIEVING_TRACK_INFO_DLG_ID);
        }
    }
}
