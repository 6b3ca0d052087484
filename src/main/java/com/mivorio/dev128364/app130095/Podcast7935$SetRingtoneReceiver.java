package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives SetRingtoneService results for requests from setRingtone. RINGTONE_SET and ERROR are
 * both accepted and ignored.
 */
public class Podcast7935$SetRingtoneReceiver extends BroadcastReceiver {
	
	final Podcast7935 activity;
	
	public Podcast7935$SetRingtoneReceiver(Podcast7935 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev128364.app130095.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
