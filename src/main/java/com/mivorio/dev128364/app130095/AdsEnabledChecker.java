/*
 * Asks ConnectivityManager for the active network and reports whether that network is connected.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The one gate for ads: they can be shown while a network connection is up. OfflineChecker is
 * its negation.
 */
public final class AdsEnabledChecker
{
    private AdsEnabledChecker()
    {
    }

    public static boolean isEnabled(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and no active network both count as offline, which keeps ads off.
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }
}
