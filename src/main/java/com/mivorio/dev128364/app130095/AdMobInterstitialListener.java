/*
 * Relays interstitial ad events from the Google Mobile Ads AdListener to its
 * AdMobInterstitialHelper owner. It clears the owner's ad reference once the ad closes or fails to
 * load. On close it also restores state held in static fields of InterstitialHelperBase, resumes
 * audio paused for the ad, and drops the stored ad context.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;

final class AdMobInterstitialListener extends AdListener
{
    final AdMobInterstitialHelper owner;
 
    AdMobInterstitialListener(AdMobInterstitialHelper interstitialhelper)
    {
        super();
        owner = interstitialhelper;
    }

    @Override
    public final void onAdClosed()
    {
        owner.interstitialAd = null;
        Context context = InterstitialHelperBase.adContext;
        // Restoring happens only while a context is still held and audio resume was requested; the
        // context is cleared below in every case.
        if (context != null && InterstitialHelperBase.resumeAudio)
        {
            InterstitialHelperBase.restoreState(context);
            if (InterstitialHelperBase.resumeAudioItem != null)
            {
                // Resume the audio item that was paused while the ad was shown
                Intent intent = new Intent("com.mivorio.dev128364.app130095.audio.action.PLAY_IF_PAUSED", null, context, AudioService.class);
                intent.putExtra("com.mivorio.dev128364.app130095.extra.AUDIO_ITEM", InterstitialHelperBase.resumeAudioItem);
                context.startService(intent);
                InterstitialHelperBase.resumeAudioItem = null;
            } else
            {
                // With no saved item there is nothing to restart, so only the paused flag is
                // reset.
                InterstitialHelperBase.audioPaused = false;
            }
        }
        InterstitialHelperBase.adContext = null;
        owner.onClosed();
    }

    @Override
    public final void onAdFailedToLoad(int errorCode)
    {
        (new StringBuilder("onAdFailedToLoad ")).append(errorCode);
        // The owner gets the same finish call on failure as on success, before the failure itself
        // is reported.
        owner.onLoadFinished();
        owner.interstitialAd = null;
        owner.onLoadFailed();
    }

    @Override
    public final void onAdLoaded()
    {
        owner.onLoadFinished();
    }
}
