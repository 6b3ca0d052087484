/*
 * When the wait dialog is cancelled, stops any pending track-info load, clears the item and task
 * references and removes the wait dialog; if no load is pending, nothing is done.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

final class CancelLoadListener implements DialogInterface.OnCancelListener {
    final Podcast7935 podcast;
    
    CancelLoadListener(final Podcast7935 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void onCancel(final DialogInterface dialog) {
        if (podcast.pendingLoadTask != null) {
            podcast.pendingLoadTask.cancel(true);
            podcast.trackInfoItem = null;
            podcast.pendingLoadTask = null;
            podcast.removeDialog(Podcast7935.DIALOG_WAIT_FOR_TRACK_INFO);
        }
    }
}
