/*
 * Shows track info built from the item alone. It removes the retrieving dialog, clears currentTask
 * and trackInfoItem, and takes title and description from the item. Album, artist, year and
 * statistics text are emptied before TRACK_INFO_DLG is shown.
 */
package com.mivorio.dev128364.app130095;

final class PodcastTrackLoadedRunnable implements Runnable {
    final Podcast2447 podcast;
    final AudioItem item;

    PodcastTrackLoadedRunnable(Podcast2447 podcast2447, AudioItem audioItem) {
        this.podcast = podcast2447;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(Podcast2447.RETRIEVING_TRACK_INFO_DLG_ID);
        this.podcast.currentTask = null;
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // The scroll offset is reset, so the new dialog starts at the top.
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(Podcast2447.TRACK_INFO_DLG);
    }
}
