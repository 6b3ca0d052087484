/*
 * Receives the stream stats fetched for an AudioItem, turns them into the track-info fields of the
 * Podcast2446 screen, and then opens its track-info dialog. It first drops the progress dialog and
 * the task reference. It then builds a title and a stats block, blanks the tag fields and copies
 * the item's description, and only after that calls showDialog.
 */
package com.mivorio.dev128364.app130095;

final class TrackInfoCallback implements MetadataListener {
    final Podcast2446 podcast;
    final AudioItem item;

    TrackInfoCallback(Podcast2446 podcast2446, AudioItem audioItem) {
        this.podcast = podcast2446;
        this.item = audioItem;
    }

    @Override
    public final void onStreamInfoLoaded(StreamInfo metadata) {
        // Clearing activeTask means a later cancel of the progress dialog finds no task and does
        // nothing.
        this.podcast.removeDialog(Podcast2446.PROGRESS_DIALOG);
        this.podcast.activeTask = null;
        // Compared by reference: only null or the instance returned by StreamInfo.empty() takes
        // the title-only path.
        if (metadata == null || metadata == StreamInfo.empty()) {
            this.podcast.trackInfoTitle = this.item.getTitle();
            // An empty stats block stands for no stats; the title is then the item's title alone.
            this.podcast.trackInfoShoutcast = "";
        } else {
            String status;
            // Read on every call; on Android this is "\n".
            String lineSeparator = System.getProperty("line.separator");
            // The song title follows a blank line. With "\n" as the separator, title "Show" and
            // song "News" give "Show\n\nNews".
            if (metadata.getSongTitle().length() > 0) {
                this.podcast.trackInfoTitle = new StringBuilder(String.valueOf(this.item.getTitle())).append(lineSeparator).append(lineSeparator).append(metadata.getSongTitle()).toString();
            } else {
                // An empty song title leaves the item title with no blank line after it.
                this.podcast.trackInfoTitle = this.item.getTitle();
            }
            // Any non-zero status counts as online.
            if (metadata.getStreamStatus() != 0) {
                status = this.podcast.getString(R.string.metadata_status_online);
            } else {
                status = this.podcast.getString(R.string.metadata_status_offline);
            }
            // Five lines: status, current and unique listeners, peak, max, and bitrate.
            this.podcast.trackInfoShoutcast = new StringBuilder(String.valueOf(status)).append(lineSeparator).append(this.podcast.getString(R.string.metadata_current_listeners, new Object[]{Integer.valueOf(metadata.getCurrentListeners()), Integer.valueOf(metadata.getUniqueListeners())})).append(lineSeparator).append(this.podcast.getString(R.string.metadata_peak_listeners, new Object[]{Integer.valueOf(metadata.getPeakListeners())})).append(lineSeparator).append(this.podcast.getString(R.string.metadata_max_listeners, new Object[]{Integer.valueOf(metadata.getMaxListeners())})).append(lineSeparator).append(this.podcast.getString(R.string.metadata_bitrate, new Object[]{Integer.valueOf(metadata.getBitrate())})).toString();
        }
        // Stream metadata carries no album, artist or year, so these are blanked.
        this.podcast.trackInfoAlbum = "";
        this.podcast.trackInfoArtist = "";
        this.podcast.trackInfoYear = "";
        // The description comes from the item even when stats were loaded.
        this.podcast.trackInfoDescription = this.item.getDescription();
        // All fields are assigned before the refresh and before the dialog is shown.
        this.podcast.trackInfoScrollY = 0;
        // TrackInfoOkListener and TrackInfoCancelListener set this back to false.
        this.podcast.showingTrackInfo = true;
        // Cleared here as well, as TrackInfoProgressCancelListener does on cancel.
        this.podcast.trackInfoItem = null;
        this.podcast.showDialog(Podcast2446.TRACK_INFO_DIALOG);
    }
}
