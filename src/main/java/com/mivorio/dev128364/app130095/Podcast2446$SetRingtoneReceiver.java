package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results for RINGTONE_SET and ERROR. Registered in onStart and
 * unregistered in onStop.
 */
public class Podcast2446$SetRingtoneReceiver extends BroadcastReceiver {
		final Podcast2446 activity;
		
		public Podcast2446$SetRingtoneReceiver(Podcast2446 activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent inboundIntent) {
			String action = inboundIntent.getAction();
			if ("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET".equals(action)) {
				
			} else if ("com.mivorio.dev128364.app130095.SetRingtoneService.ERROR".equals(action)) {
				
			}
		}
	}
