/*
 * Runnable that toggles currentTimeView once and records the new state in timeHidden. It does not
 * repost itself, so repeated blinking depends on it being posted again.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;

/**
 * Each run flips currentTimeView between visible and invisible. It does nothing while the view is
 * null.
 */
final class Radio12638_VisibilityBlinker implements Runnable {
	final Radio12638 radio;
	
	Radio12638_VisibilityBlinker(Radio12638 main) {
		radio = main;
	}
	
	public final void run() {
		if (radio.currentTimeView != null) {
			if (radio.timeHidden) {
				radio.currentTimeView.setVisibility(View.VISIBLE);
			}
			else {
				radio.currentTimeView.setVisibility(View.INVISIBLE);
			}
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
