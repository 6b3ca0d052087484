/*
 * Receives stream metadata for an item, removes the wait dialog and shows the track-info dialog.
 * With usable info, the song title is added below the item title and a stats block lists status,
 * listeners, peak, maximum and bitrate. Otherwise only the item title is shown and the stats are
 * blank. Artist, album and year are always cleared.
 */
package com.mivorio.dev128364.app130095;

final class MetadataResultCallback implements MetadataListener {
    final Podcast7935 podcast;
    final AudioItem item;
    
    MetadataResultCallback(final Podcast7935 podcast, final AudioItem item) {
        this.podcast = podcast;
        this.item = item;
    }
    
    @Override
    public void onStreamInfoLoaded(final StreamInfo info) {
        podcast.removeDialog(Podcast7935.DIALOG_WAIT_FOR_TRACK_INFO);
        podcast.pendingLoadTask = null;
        // StreamInfo.empty() is compared by reference, so only that exact object counts as no
        // data.
        if (info != null && info != StreamInfo.empty()) {
            final String LS = System.getProperty("line.separator");
            // Example: item "Radio X" with song "Song" gives "Radio X", a blank line, then "Song";
            // an empty song title leaves just "Radio X".
            if (info.getSongTitle().length() > 0) {
                podcast.trackInfoTitle = item.getTitle() + LS + LS + info.getSongTitle();
            }
            else {
                podcast.trackInfoTitle = item.getTitle();
            }
            
            final StringBuilder stats = new StringBuilder();
            // Any non-zero stream status is shown as online.
            stats.append((info.getStreamStatus() != 0) ? podcast.getString(R.string.metadata_status_online) : podcast.getString(R.string.metadata_status_offline)).append(LS);
            // Current and unique listener counts are filled into one formatted string resource.
            stats.append(podcast.getString(R.string.metadata_current_listeners, new Object[] { info.getCurrentListeners(), info.getUniqueListeners() })).append(LS);
            stats.append(podcast.getString(R.string.metadata_peak_listeners, new Object[] { info.getPeakListeners() })).append(LS);
            stats.append(podcast.getString(R.string.metadata_max_listeners, new Object[] { info.getMaxListeners() })).append(LS);
            stats.append(podcast.getString(R.string.metadata_bitrate, new Object[] { info.getBitrate() }));
            podcast.trackInfoShoutcast = stats.toString();
        }
        else {
            podcast.trackInfoTitle = item.getTitle();
            podcast.trackInfoShoutcast = "";
        }
        
        podcast.trackInfoArtist = "";
        podcast.trackInfoAlbum = "";
        podcast.trackInfoYear = "";
        podcast.trackInfoDescription = item.getDescription();
        podcast.trackInfoScrollY = 0;
        podcast.showingTrackInfo = true;
        // The pending item reference is cleared before the dialog opens, since the load has
        // finished.
        podcast.trackInfoItem = null;
        podcast.showDialog(Podcast7935.DIALOG_TRACK_INFO);
    }
}
