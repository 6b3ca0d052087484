/*
 * Clears showingTrackInfo when the dialog this listener is attached to is cancelled.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

final class DialogCancelHandler implements DialogInterface.OnCancelListener {
	final Radio12637 radio;

	DialogCancelHandler(Radio12637 main) {
		radio = main;
	}

	public final void onCancel(DialogInterface dialog) {
		radio.showingTrackInfo = false;
	}
}
