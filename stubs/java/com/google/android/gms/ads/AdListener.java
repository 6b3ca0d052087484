package com.google.android.gms.ads;

/**
 * Stand-in for the Play Services ads SDK's AdListener (the SDK is not rebuilt here): the events an
 * ad reports, each doing nothing unless overridden.
 */
public abstract class AdListener
{
    public void onAdClosed()
    {
    }

    public void onAdFailedToLoad(int errorCode)
    {
    }

    public void onAdLoaded()
    {
    }

    public void onAdOpened()
    {
    }

    public void onAdLeftApplication()
    {
    }
}
