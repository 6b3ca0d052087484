/*
 * Removes the retrieving dialog and shows a long toast with unable_to_get_track_info. Unlike the
 * success paths, it leaves currentTask and trackInfoItem unchanged.
 */
package com.mivorio.dev128364.app130095;

import android.widget.Toast;

final class PodcastTrackErrorRunnable implements Runnable {
    final Podcast2447 podcast;

    PodcastTrackErrorRunnable(Podcast2447 podcast2447) {
        this.podcast = podcast2447;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(Podcast2447.RETRIEVING_TRACK_INFO_DLG_ID);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
