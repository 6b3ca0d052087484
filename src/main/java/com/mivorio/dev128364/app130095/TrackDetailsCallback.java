package com.mivorio.dev128364.app130095;

/**
 * Receives loaded track details for an item, removes the wait dialog, and shows the track-info
 * dialog with the item's title and description. Artist, album and year come from the info, or are
 * blank when it is null. Stream stats are cleared, the scroll offset is reset and the pending item
 * reference is dropped.
 */
final class TrackDetailsCallback implements TrackInfoListener {
    final Podcast7935 podcast;
    final AudioItem item;
    
    TrackDetailsCallback(final Podcast7935 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    @Override
    public void onTrackInfoLoaded(final TrackInfo info) {
        podcast.removeDialog(Podcast7935.DIALOG_WAIT_FOR_TRACK_INFO);
        podcast.pendingLoadTask = null;
        podcast.trackInfoTitle = item.getTitle();
        if (info != null) {
            podcast.trackInfoArtist = info.getArtist();
            podcast.trackInfoAlbum = info.getAlbum();
            podcast.trackInfoYear = info.getYear();
        }
        else {
            podcast.trackInfoArtist = "";
            podcast.trackInfoAlbum = "";
            podcast.trackInfoYear = "";
        }
        
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.trackInfoItem = null;
        podcast.showDialog(Podcast7935.DIALOG_TRACK_INFO);
    }
}
