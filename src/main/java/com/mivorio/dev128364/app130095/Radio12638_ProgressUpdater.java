/*
 * Self-reposting runnable that updates the current-time text, and the seek bar when there is one,
 * from the playback service's position in seconds. It posts itself through seekBar or, without
 * one, through currentTimeView. If audioService is null, nothing is updated or posted, which also
 * ends the loop.
 */
package com.mivorio.dev128364.app130095;

/**
 * Shows elapsed time from the service and reposts progressTimer every 1000 ms while playback
 * continues.
 */
final class Radio12638_ProgressUpdater implements Runnable {
	final Radio12638 radio;
	
	Radio12638_ProgressUpdater(Radio12638 main) {
		radio = main;
	}
	
    public final void run() {
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int seconds = radio.audioService.getCurrentPosition();
                
                // A position of -1 is shown as "0:00" instead of a formatted time.
                if (seconds != -1) {
                    radio.seekBar.setProgress(seconds);
                    radio.setCurrentTime(TimeFormatter.formatTime(seconds));
                }
                else {
                    radio.seekBar.setProgress(seconds);
                    radio.setCurrentTime("0:00");
                }
                
                // Once playback stops, nothing more is posted, which ends the update loop.
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressTimer, 1000);
                }
            }
            else {
            	// Without a seek bar only the time text changes, and currentTimeView must be
            	// non-null here because it carries the next post.
            	int seconds = radio.audioService.getCurrentPosition();
            	if (seconds != -1) {
					radio.setCurrentTime(TimeFormatter.formatTime(seconds));
				}
	    		else {
					radio.setCurrentTime("0:00");
	    		}
            	
            	if (radio.audioService.isPlaying()) {
            		radio.currentTimeView.postDelayed(radio.progressTimer, 1000);
            	}
            }
        }
    }
}
