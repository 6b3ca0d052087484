/*
 * Cancel listener for the Radio12638 info dialog; it only resets the flag that is set just before
 * the dialog is shown.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears showingTrackInfo, the same as pressing OK.
 */
final class Radio12638_DialogCancelHandler implements DialogInterface.OnCancelListener {
	final Radio12638 radio;

	Radio12638_DialogCancelHandler(Radio12638 main) {
		radio = main;
	}

	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
