/*
 * Handles a finished track-info lookup for one item on Radio12637. It removes dialog 3, cancels
 * the lookup task, fills the track fields from the item and the result, and then shows dialog 2.
 */
package com.mivorio.dev128364.app130095;

final class TrackInfoCallback2 implements TrackInfoListener {
	final Radio12637 radio;
	final AudioItem item;
	
	TrackInfoCallback2(Radio12637 main, AudioItem audioItem) {
		radio = main;
		item = audioItem;
	}
	
    @Override
    public final void onTrackInfoLoaded(TrackInfo result) {
		radio.removeDialog(3);
        radio.cancelGetTrackInfoTask();
        
        radio.trackTitle = item.getTitle();
        // A null result gives empty artist, album and year; trackShoutcast is always cleared.
        if (result != null) {
        	radio.trackArtist = result.getArtist();
        	radio.trackAlbum = result.getAlbum();
        	radio.trackYear = result.getYear();
        }
        else {
        	radio.trackArtist = "";
        	radio.trackAlbum = "";
        	radio.trackYear = "";
        }
        
        radio.trackShoutcast = "";
        radio.trackDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoItem();
        radio.showDialog(2);
	}
}
