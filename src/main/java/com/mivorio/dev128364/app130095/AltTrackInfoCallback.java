/*
 * Takes the result of a track-info lookup for one item, fills the radio's trackInfo fields from
 * the item and the result, and opens dialog 2 with showingTrackInfo set.
 */
package com.mivorio.dev128364.app130095;

final class AltTrackInfoCallback implements TrackInfoListener {
	final Radio12638 radio;
	final AudioItem item;
	
	AltTrackInfoCallback(Radio12638 main, AudioItem audioItem) {
		radio = main;
		item = audioItem;
	}

    @Override
    public final void onTrackInfoLoaded(TrackInfo result) {
		// Dialog 3 is removed and the lookup task cancelled before any field is written.
		radio.removeDialog(3);
        radio.cancelGetTrackInfoTask();
        
        radio.trackInfoTitle = item.getTitle();
        // A null result gives empty strings for artist, album and year.
        if (result != null) {
        	radio.trackInfoArtist = result.getArtist();
        	radio.trackInfoAlbum = result.getAlbum();
        	radio.trackInfoYear = result.getYear();
        }
        else {
        	radio.trackInfoArtist = "";
        	radio.trackInfoAlbum = "";
        	radio.trackInfoYear = "";
        }
        
        radio.trackInfoShoutcast = "";
        radio.trackInfoDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoItem();
        radio.showDialog(2);
	}
}
