package com.mivorio.dev128364.app130095;

import android.view.View;

/**
 * Each run flips timeView between visible and invisible. It does nothing while the view is
 * null.
 */
final class VisibilityBlinker implements Runnable {
	final Radio12637 radio;
	
	VisibilityBlinker(Radio12637 main) {
		radio = main;
	}
	
	public final void run() {
		if (radio.timeView != null) {
			if (radio.timeHidden) {
				radio.timeView.setVisibility(View.VISIBLE);
			}
			else {
				radio.timeView.setVisibility(View.INVISIBLE);
			}
			radio.timeHidden = !radio.timeHidden;
		}
	}
}
