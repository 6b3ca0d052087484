/*
 * Removes dialog 3 and shows a long toast saying track info could not be retrieved, with the radio
 * as context.
 */
package com.mivorio.dev128364.app130095;

import android.widget.Toast;

final class TrackInfoErrorToast implements Runnable {
	final Radio12637 radio;
	
	TrackInfoErrorToast(Radio12637 main) {
		radio = main;
	}
	
	public final void run() {
		radio.removeDialog(3);
		
		Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
		toast.show();
	}
}
