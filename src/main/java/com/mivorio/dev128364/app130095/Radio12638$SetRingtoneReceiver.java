package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results (RINGTONE_SET and ERROR) while the screen is started.
 */
public class Radio12638$SetRingtoneReceiver extends BroadcastReceiver 
{
	final Radio12638 radio;
	
	public Radio12638$SetRingtoneReceiver(final Radio12638 radio) {
		super();
		this.radio = radio;
	}
	
	public void onReceive(final Context context, final Intent intent) {
		final String action = intent.getAction();
		// Neither result is acted on here.
		if (!"com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev128364.app130095.SetRingtoneService.ERROR".equals(action);
		}
	}
}
