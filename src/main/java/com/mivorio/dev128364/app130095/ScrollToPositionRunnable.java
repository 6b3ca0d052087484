package com.mivorio.dev128364.app130095;

import android.widget.ScrollView;

/**
 * Scrolls the view to the stored scrollY, with horizontal scroll kept at zero.
 */
final class ScrollToPositionRunnable implements Runnable {
	final ScrollView view;
	final Radio12637 radio;
	
	ScrollToPositionRunnable(Radio12637 main, ScrollView scrollView) {
		radio = main;
		view = scrollView;
	}
	
	public final void run() {
    	view.scrollTo(0, radio.scrollY);
	}
}
