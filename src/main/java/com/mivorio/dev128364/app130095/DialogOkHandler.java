/*
 * Clears showingTrackInfo when the attached dialog button is clicked; the item argument is
 * ignored.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

final class DialogOkHandler implements DialogInterface.OnClickListener {
	final Radio12637 radio;

	DialogOkHandler(Radio12637 main) {
		radio = main;
	}

	public final void onClick(DialogInterface dialog, int item) {
		radio.showingTrackInfo = false;
	}
}
