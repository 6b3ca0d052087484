/*
 * Runnable that restores the scroll position of the Radio12638 info view. It reads
 * trackInfoScrollY when it runs, not when it is created.
 */
package com.mivorio.dev128364.app130095;

import android.widget.ScrollView;

/**
 * Scrolls the view to the stored trackInfoScrollY, with horizontal scroll kept at zero.
 */
final class ScrollToEndRunnable implements Runnable {
	final ScrollView view;
	final Radio12638 radio;
	
	ScrollToEndRunnable(Radio12638 main, ScrollView scrollView) {
		radio = main;
		view = scrollView;
	}
	
	public final void run() {
    	view.scrollTo(0, radio.trackInfoScrollY);
	}
}
