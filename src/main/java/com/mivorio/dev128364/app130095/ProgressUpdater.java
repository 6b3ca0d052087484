/*
 * Each run reads the position once and writes it to the seek bar, if there is one, and to the time
 * text. It reposts itself through seekBar or, when there is no seek bar, through timeView, and it
 * does so only while the service reports playing.
 */
package com.mivorio.dev128364.app130095;

/**
 * Shows elapsed time from the service and reposts progressUpdater every 1000 ms while playback
 * continues.
 */
final class ProgressUpdater implements Runnable {
	final Radio12637 radio;
	
	ProgressUpdater(Radio12637 main) {
		radio = main;
	}
	
    public final void run() {
        // With no audio service, nothing updates and the chain of reposts ends.
        if (radio.audioService != null) {
            if (radio.seekBar != null) {
                int seconds = radio.audioService.getCurrentPosition();
                
                if (seconds != -1) {
                    radio.seekBar.setProgress(seconds);
                    radio.setTimeText(TimeFormatter.formatTime(seconds));
                }
                else {
                    // A position of -1 still goes to the seek bar, but the text shows 0:00.
                    radio.seekBar.setProgress(seconds);
                    radio.setTimeText("0:00");
                }
                
                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.progressUpdater, 1000);
                }
            }
            else {
            	int seconds = radio.audioService.getCurrentPosition();
            	if (seconds != -1) {
					radio.setTimeText(TimeFormatter.formatTime(seconds));
				}
	    		else {
					radio.setTimeText("0:00");
	    		}
            	
            	if (radio.audioService.isPlaying()) {
            		radio.timeView.postDelayed(radio.progressUpdater, 1000);
            	}
            }
        }
    }
}
