/*
 * Shows the track-info dialog with only the item's title and description, after removing the wait
 * dialog and clearing the pending load. Artist, album, year and stream fields are blanked so
 * values from an earlier item do not reappear, and the saved scroll offset is reset to the top.
 */
package com.mivorio.dev128364.app130095;

final class DialogResetTask implements Runnable {
    final Podcast7935 podcast;
    final AudioItem item;
    
    DialogResetTask(final Podcast7935 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    @Override
    public void run() {
        podcast.removeDialog(Podcast7935.DIALOG_WAIT_FOR_TRACK_INFO);
        podcast.pendingLoadTask = null;
        podcast.trackInfoItem = null;
        podcast.trackInfoTitle = item.getTitle();
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoShoutcast = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        podcast.showDialog(Podcast7935.DIALOG_TRACK_INFO);
    }
}
