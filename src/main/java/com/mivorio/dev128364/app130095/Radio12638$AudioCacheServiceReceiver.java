package com.mivorio.dev128364.app130095;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Holds a Radio12638 reference and keeps no other state.
 */
public class Radio12638$AudioCacheServiceReceiver extends BroadcastReceiver
{
    Radio12638 radio;
    
    public void onReceive(final Context context, final Intent intent) {
        // Cache broadcasts need no handling in this screen.
    }
}
