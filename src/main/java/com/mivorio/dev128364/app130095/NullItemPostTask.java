/*
 * A Runnable that holds one Podcast2446 screen. When run, it removes the screen's progress dialog
 * and then shows a long toast with a string resource.
 */
package com.mivorio.dev128364.app130095;

import android.widget.Toast;

final class NullItemPostTask implements Runnable {
    final Podcast2446 podcast;

    NullItemPostTask(Podcast2446 podcast2446) {
        this.podcast = podcast2446;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(Podcast2446.PROGRESS_DIALOG);
        Toast.makeText(this.podcast, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
