/*
 * Runnable for Radio12638 that removes dialog 3 and then shows the track info failure message as a
 * long toast on the activity.
 */
package com.mivorio.dev128364.app130095;

import android.widget.Toast;

/**
 * Reports a failed track info lookup with a long toast message.
 */
final class Radio12638_TrackInfoErrorToast implements Runnable {
	final Radio12638 radio;
	
	Radio12638_TrackInfoErrorToast(Radio12638 main) {
		radio = main;
	}
	
	public final void run() {
		radio.removeDialog(3);
		
		Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}
