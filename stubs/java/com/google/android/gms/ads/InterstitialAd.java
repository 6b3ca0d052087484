package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Play Services ads SDK's InterstitialAd (no ad network is reached here): an
 * interstitial that never loads. Each load reports ERROR_CODE_NO_FILL to the listener at once.
 */
public final class InterstitialAd
{
    private AdListener listener;

    public InterstitialAd(Context context)
    {
    }

    public void setAdListener(AdListener listener)
    {
        this.listener = listener;
    }

    public void loadAd(AdRequest request)
    {
        if (listener != null)
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded()
    {
        return false;
    }

    /** Shows nothing, as no ad ever loads. */
    public void show()
    {
    }
}
