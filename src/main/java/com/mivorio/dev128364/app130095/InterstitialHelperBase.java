/*
 * Pauses audio that is playing while an interstitial ad shows and records what to resume
 * afterwards, through static state shared by all callers. saveState must run first: it binds to
 * the audio service. The connection callback, which arrives later, reads the current item and
 * sends a pause command only if something is playing. restoreState unbinds and clears resumeAudio,
 * leaving resumeAudioItem and audioPaused for the caller to act on.
 */
package com.mivorio.dev128364.app130095;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Audio around an interstitial. As an ad opens, saveState binds to a running AudioService and
 * pauses the track it plays, keeping it as resumeAudioItem; as the ad closes, restoreState lets
 * the service go and AdMobInterstitialListener asks it to play that track again.
 */
abstract class InterstitialHelperBase
{
    /** The context the open ad was shown from; null while no ad shows. */
    static Context adContext;
    /** True while saveState's bind is held, so the close has audio state to restore. */
    static boolean resumeAudio;
    /** The track that played when the ad opened. */
    static AudioItem resumeAudioItem;
    /** Audio was paused for the ad. */
    static boolean audioPaused;

    /**
     * One shared connection object, so the unbind in restoreState refers to the same connection
     * that saveState bound.
     */
    private static final ServiceConnection AUDIO_PAUSER = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder)
        {
            if (binder instanceof ServiceBinder)
            {
                AudioService service = (AudioService) ((ServiceBinder<?>) binder).getService();
                if (service.isPlaying() && adContext != null)
                {
                    resumeAudioItem = service.getCurrentItem();
                    audioPaused = true;
                    // The pause is sent as an action intent through startService, not as a direct
                    // call on the bound service.
                    adContext.startService(new Intent("com.mivorio.dev128364.app130095.audio.action.PAUSE_IF_PLAYING", null, adContext, AudioService.class));
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
        }
    };

    /** As an ad opens. Flag 0 binds only a service that already runs; none is started for the ad. */
    static void saveState(Context context)
    {
        // The application context, not the ad's activity, makes the bind and the later
        // startService.
        adContext = context.getApplicationContext();
        resumeAudio = adContext.bindService(new Intent(adContext, AudioService.class), AUDIO_PAUSER, 0);
    }

    /** As the ad closes: lets the service go. */
    static void restoreState(Context context)
    {
        context.unbindService(AUDIO_PAUSER);
        resumeAudio = false;
    }
}
