/*
 * Ends a track-info lookup without tags. It closes the progress dialog, drops the running task and
 * the pending item, and sets the fields from the item alone before opening the track-info dialog.
 * The result matches DownloadCallback given a null result; only the point at which trackInfoItem
 * is cleared differs.
 */
package com.mivorio.dev128364.app130095;

/**
 * Shows track info with only the item's title and description; every other field is blanked.
 */
final class ErrorPostTask implements Runnable {
    final Podcast2446 podcast;
    final AudioItem item;

    ErrorPostTask(Podcast2446 podcast2446, AudioItem audioItem) {
        this.podcast = podcast2446;
        this.item = audioItem;
    }

    @Override
    public final void run() {
        this.podcast.removeDialog(Podcast2446.PROGRESS_DIALOG);
        this.podcast.activeTask = null;
        this.podcast.trackInfoItem = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoYear = "";
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.showDialog(Podcast2446.TRACK_INFO_DIALOG);
    }
}
