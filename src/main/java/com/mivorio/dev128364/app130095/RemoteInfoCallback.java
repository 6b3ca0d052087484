/*
 * Listener that receives a RemoteInfoTask result on Radio12637. It removes dialog 3, cancels the
 * lookup, fills the activity's track fields and shows dialog 2. Only trackTitle and trackShoutcast
 * depend on the result: artist, album and year are always cleared, and the description always
 * comes from the item.
 */
package com.mivorio.dev128364.app130095;

/**
 * Builds stream status text from the metadata result and opens the info dialog.
 */
final class RemoteInfoCallback implements MetadataListener {
	
	final Radio12637 radio;
	final AudioItem item;
	
	RemoteInfoCallback(Radio12637 main, AudioItem audioItem) {
		radio = main;
		item = audioItem;
	}
	
	@Override
	public final void onStreamInfoLoaded(StreamInfo result) {
		radio.removeDialog(3);
        radio.cancelGetTrackInfoTask();
        
        // A null or empty result falls back to the item title with no stream lines.
        if (result != null && result != StreamInfo.empty()) {
        	// Every line is joined with the platform line separator. For example, status 1 with 5
        	// current and 4 unique listeners gives the online text, then the current-listeners
        	// string formatted with 5 and 4, then the peak, max and bitrate lines.
        	String newLine = System.getProperty("line.separator");
        	
        	// A non-empty song title goes after a blank line. For example, title "A" and
        	// song title "B" give "A", a blank line, then "B".
        	if (result.getSongTitle().length() > 0) {
        		radio.trackTitle = item.getTitle() +newLine +newLine
        				+result.getSongTitle();
        	}
        	else {
        		radio.trackTitle = item.getTitle();
        	}
        	
        	// Status 0 reads as offline and any other value as online. After that come one line
        	// each for current/unique listeners, peak, max and bitrate.
        	radio.trackShoutcast = (result.getStreamStatus() != 0 ? 
        			radio.getString(R.string.metadata_status_online) : 
        				radio.getString(R.string.metadata_status_offline)) +newLine +
			        	radio.getString(R.string.metadata_current_listeners,
			    			Integer.valueOf(result.getCurrentListeners()),
			    			Integer.valueOf(result.getUniqueListeners())) +newLine +
        			radio.getString(R.string.metadata_peak_listeners,
        					Integer.valueOf(result.getPeakListeners()))
        					+newLine
        					+radio.getString(R.string.metadata_max_listeners,
        							Integer.valueOf(result.getMaxListeners())) +newLine
        							+radio.getString(R.string.metadata_bitrate, Integer.valueOf(result.getBitrate()));
        }
        else {
        	radio.trackTitle = item.getTitle();
        	radio.trackShoutcast = "";
        }

        radio.trackArtist = "";
        radio.trackAlbum = "";
        radio.trackYear = "";
        radio.trackDescription = item.getDescription();
        radio.resetTrackInfoScroll();
        radio.showingTrackInfo = true;
        radio.clearTrackInfoItem();
        radio.showDialog(2);
	}
}
