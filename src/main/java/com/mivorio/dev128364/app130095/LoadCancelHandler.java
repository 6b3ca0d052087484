/*
 * On cancel, calls loadTask.cancel(true), clears the pending item and the track-info task, and
 * removes dialog 3; with no loadTask it does nothing.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

final class LoadCancelHandler implements DialogInterface.OnCancelListener {
	final Radio12637 radio;

	LoadCancelHandler(Radio12637 main) {
		radio = main;
	}

	public final void onCancel(DialogInterface dialog) {
		if (radio.loadTask != null) {
			radio.loadTask.cancel(true);
			radio.clearTrackInfoItem();
			radio.cancelGetTrackInfoTask();
			radio.removeDialog(3);
		}
	}
}
