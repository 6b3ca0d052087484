/*
 * Click listener for the info dialog; whatever button index is passed, it only resets
 * showingTrackInfo on Radio12638.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

/**
 * Pressing the button clears showingTrackInfo, the same as cancelling.
 */
final class Radio12638_DialogOkHandler implements DialogInterface.OnClickListener {
	final Radio12638 radio;

	Radio12638_DialogOkHandler(Radio12638 main) {
		radio = main;
	}

	public final void onClick(DialogInterface dialog, int item) {
		radio.showingTrackInfo = false;
	}
}
