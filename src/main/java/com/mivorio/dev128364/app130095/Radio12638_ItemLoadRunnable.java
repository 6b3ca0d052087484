/*
 * Runnable that removes dialog 3, cancels any running track info lookup, fills the activity's
 * track info fields from the item, and shows dialog 2.
 */
package com.mivorio.dev128364.app130095;

/**
 * Opens the info dialog using only the item's own title and description, with every lookup field
 * cleared.
 */
final class Radio12638_ItemLoadRunnable implements Runnable {
	final Radio12638 radio;
	final AudioItem item;
	
	Radio12638_ItemLoadRunnable(Radio12638 main, AudioItem audioItem) {
		radio = main;
		item = audioItem;
	}
	
    public final void run() {
		radio.removeDialog(3);
        radio.cancelGetTrackInfoTask();
        radio.clearTrackInfoItem();
        radio.trackInfoTitle = item.getTitle();
        radio.trackInfoArtist = "";
        radio.trackInfoAlbum = "";
        radio.trackInfoYear = "";
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        // Set before showDialog and cleared again by the dialog's OK and cancel handlers.
        radio.showingTrackInfo = true;
        radio.showDialog(2);
	}
}
