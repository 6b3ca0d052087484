/*
 * Stops a track-info lookup when its dialog is cancelled. It cancels the task with interruption,
 * clears the pending item and the task through Radio12638, and removes dialog 3.
 */
package com.mivorio.dev128364.app130095;

import android.content.DialogInterface;

/**
 * Cancelling interrupts a running lookup. If no task exists, this does nothing.
 */
final class DialogCancelListener implements DialogInterface.OnCancelListener {
	final Radio12638 radio;

	DialogCancelListener(Radio12638 main) {
		radio = main;
	}

	public final void onCancel(DialogInterface dialog) {
		if (radio.trackInfoTask != null) {
			radio.trackInfoTask.cancel(true);
			radio.clearTrackInfoItem();
			radio.cancelGetTrackInfoTask();
			radio.removeDialog(3);
		}
	}
}
