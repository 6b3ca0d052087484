/*
 * Handles loaded track info for one item. It removes the retrieving dialog and clears currentTask
 * and trackInfoItem. Title and description come from the item, and album, artist and year from the
 * info. It then marks the dialog as showing and shows TRACK_INFO_DLG.
 */
package com.mivorio.dev128364.app130095;

final class PodcastTrackInfoCallback implements TrackInfoListener {
    final Podcast2447 podcast;
    final AudioItem item;

    PodcastTrackInfoCallback(Podcast2447 podcast2447, AudioItem audioItem) {
        this.podcast = podcast2447;
        this.item = audioItem;
    }

    @Override
    public final void onTrackInfoLoaded(TrackInfo info) {
        this.podcast.removeDialog(Podcast2447.RETRIEVING_TRACK_INFO_DLG_ID);
        this.podcast.currentTask = null;
        this.podcast.trackInfoTitle = this.item.getTitle();
        // A null info still shows the dialog, with album, artist and year set to empty strings.
        if (info != null) {
            this.podcast.trackInfoAlbum = info.getAlbum();
            this.podcast.trackInfoArtist = info.getArtist();
            this.podcast.trackInfoYear = info.getYear();
        } else {
            this.podcast.trackInfoAlbum = "";
            this.podcast.trackInfoArtist = "";
            this.podcast.trackInfoYear = "";
        }
        // This path has no stream statistics, so that text is empty, and the dialog opens scrolled
        // to the top.
        this.podcast.trackInfoShoutcast = "";
        this.podcast.trackInfoDescription = this.item.getDescription();
        this.podcast.trackInfoScrollY = 0;
        this.podcast.showingTrackInfo = true;
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(Podcast2447.TRACK_INFO_DLG);
    }
}
