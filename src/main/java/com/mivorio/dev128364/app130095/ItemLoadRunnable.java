/*
 * Shows dialog 2 for an item using only the item's own title and description. It removes dialog 3,
 * cancels the track-info task, and blanks artist, album, year and shoutcast before it sets
 * showingTrackInfo.
 */
package com.mivorio.dev128364.app130095;

final class ItemLoadRunnable implements Runnable {
	final Radio12637 radio;
	final AudioItem item;
	
	ItemLoadRunnable(Radio12637 main, AudioItem audioItem) {
		radio = main;
		item = audioItem;
	}
	
    public final void run() {
		radio.removeDialog(3);
        radio.cancelGetTrackInfoTask();
        radio.clearTrackInfoItem();
        radio.trackTitle = item.getTitle();
        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.showDialog(2);
	}
}
