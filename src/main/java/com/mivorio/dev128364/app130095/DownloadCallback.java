/*
 * Receives the tag lookup result for one episode and turns it into the podcast's track-info
 * dialog. It closes the progress dialog and clears the running task. It then fills every
 * track-info field from the item and, when present, from the tags. Only after every field is set
 * does it call showDialog.
 */
package com.mivorio.dev128364.app130095;

final class DownloadCallback implements TrackInfoListener {
    final Podcast2446 podcast;
    final AudioItem item;

    DownloadCallback(Podcast2446 podcast2446, AudioItem audioItem) {
        this.podcast = podcast2446;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        this.podcast.removeDialog(Podcast2446.PROGRESS_DIALOG);
        this.podcast.activeTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null result blanks album, artist and year. Title and description always come from the
        // item.
        if (info != null) {
            this.podcast.trackInfoAlbum = info.getAlbum();
            this.podcast.trackInfoArtist = info.getArtist();
            this.podcast.trackInfoYear = info.getYear();
        } else {
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoYear = "";
        }
        // Stream statistics do not apply on this path.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        // The scroll position starts at 0 for each new result, and no item is left pending.
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(Podcast2446.TRACK_INFO_DIALOG);
    }
}
