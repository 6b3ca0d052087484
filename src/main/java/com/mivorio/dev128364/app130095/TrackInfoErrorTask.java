/*
 * Removes the wait-for-track-info dialog and shows a long toast saying the track info could not be
 * obtained.
 */
package com.mivorio.dev128364.app130095;

import android.widget.Toast;

final class TrackInfoErrorTask implements Runnable {
    final Podcast7935 podcast;
    
    TrackInfoErrorTask(final Podcast7935 podcast) {
        this.podcast = podcast;
    }
    
    @Override
    public void run() {
        podcast.removeDialog(Podcast7935.DIALOG_WAIT_FOR_TRACK_INFO);
        // Closes dialog 3.
        Toast.makeText(podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
