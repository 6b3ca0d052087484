package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered in onStart and unregistered in onStop, so it hears SetRingtoneService's RINGTONE_SET
 * and ERROR broadcasts only while the screen is started.
 */
public class Podcast2447$SetRingtoneReceiver extends BroadcastReceiver {
    final Podcast2447 activity;

    public Podcast2447$SetRingtoneReceiver(Podcast2447 activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if("com.mivorio.dev128364.app130095.SetRingtoneService.RINGTONE_SET".equals(action)) {
        } else if("com.mivorio.dev128364.app130095.SetRingtoneService.ERROR".equals(action)) {
        }
    }
}
