/*
 * Holds one InterstitialAd plus at most one waiting start, made of an activity and a Runnable. The
 * listener drives the rest through onLoadFinished, onClosed and onLoadFailed.
 */
package com.mivorio.dev128364.app130095;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows an interstitial before a screen start: a loaded ad is shown first and the start runs when
 * it closes; while an ad loads the start waits for it; with no ad the start runs at once.
 */
final class AdMobInterstitialHelper extends InterstitialHelperBase
{
    private final Context context;
    InterstitialAd interstitialAd;
    /**
     * True from load until onLoadFinished. While it is true, showOrRun stores the start rather
     * than running it.
     */
    private boolean loading;
    private Activity pendingActivity;
    /**
     * Held until the ad closes or loading fails. Only one start waits at a time, and a newer call
     * replaces it.
     */
    private Runnable pendingStart;

    AdMobInterstitialHelper(Context context)
    {
        this.context = context;
    }

    /** Loads the next ad unless one is loaded or loading. */
    void load()
    {
        if (interstitialAd == null && !loading)
        {
            loading = true;
            interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdListener(new AdMobInterstitialListener(this));
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

    void showOrRun(Activity activity, Runnable start)
    {
        // A load is attempted first so that a call with no ad on hand starts one. Example: while
        // loading, the start is stored and no ad is shown; onLoadFinished later finds pendingStart
        // set and shows the ad.
        load();
        if (loading || (interstitialAd != null && interstitialAd.isLoaded()))
        {
            pendingActivity = activity;
            pendingStart = start;
            if (!loading)
                show();
        }
        else
        {
            start.run();
        }
    }

    private void show()
    {
        saveState(pendingActivity);
        interstitialAd.show();
    }

    private void runPendingStart()
    {
        // The start is copied and the fields cleared before it runs, so it never runs twice and
        // may itself store a new start.
        Runnable start = pendingStart;
        pendingActivity = null;
        pendingStart = null;
        if (start != null)
            start.run();
    }

    /** The ad was closed: the start it held runs, and the next ad loads. */
    void onClosed()
    {
        runPendingStart();
        load();
    }

    /** Loading ended; an ad that loaded while a start waited is shown now. */
    void onLoadFinished()
    {
        loading = false;
        // A loaded ad with no start waiting stays loaded for the next showOrRun.
        if (pendingStart != null && interstitialAd != null && interstitialAd.isLoaded())
            show();
    }

    /** No ad: the start that waited runs without one. */
    void onLoadFailed()
    {
        runPendingStart();
    }
}
