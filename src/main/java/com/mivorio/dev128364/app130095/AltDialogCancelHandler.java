package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

/**
 * Cancelling the info dialog clears showingTrackInfo, the same as pressing OK.
 */
final class AltDialogCancelHandler implements DialogInterface.OnCancelListener {
	final Radio12638 radio;

	AltDialogCancelHandler(Radio12638 main) {
		radio = main;
	}

	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
