/*
 * Forwards screen lifecycle events to FallbackAdManager and keeps a single interstitial helper for
 * the whole process. Screens call start instead of starting the next screen directly, so that an
 * ad can come first.
 */
package com.mivorio.dev128364.app130095;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * One place that every screen tells about its lifecycle, that places a screen's ad banner in its
 * content layout, and that starts the next screen.
 */
public final class ActivityTracker
{
    private ActivityTracker()
    {
    }

    /** The interstitial shown around screen starts; made by the first start. */
    private static AdMobInterstitialHelper interstitial;

    /** Gets ready for a start through {@link #start}: loads an interstitial if none is at hand. */
    public static void prepare()
    {
        // Before the first start there is no helper yet, so prepare does nothing.
        if (interstitial != null)
            interstitial.load();
    }

    /**
     * Starts the next screen through the interstitial: a loaded ad shows first and the start runs
     * when it closes; with no ad the start runs at once.
     */
    public static void start(Activity activity, Runnable startRunnable)
    {
        if (interstitial == null)
            interstitial = new AdMobInterstitialHelper(activity.getApplicationContext());
        interstitial.showOrRun(activity, startRunnable);
    }

    /**
     * Places the screen's banner in its content layout: the primary network's banner (LeadBolt,
     * the one network FallbackAdManager's slots put at index 0), with a FallbackAdManager to take
     * over when it fails. A banner that is not enabled adds nothing, so the content stays whole.
     */
    public static void setupAds(Activity activity, LinearLayout layout, AdPosition position, boolean unused)
    {
        SlideInBanner banner = new LeadboltBanner();
        // The fallback is attached before showIn runs, so it is already set when showIn needs it.
        banner.callback = new FallbackAdManager();
        banner.showIn(activity, layout, position);
    }

    public static void onCreate(Activity activity)
    {
    }

    public static void onStart(Activity activity)
    {
    }

    public static void onRestart()
    {
    }

    public static void onResume(Activity activity)
    {
        // Resume, pause and destroy are the only events passed on. They tell the fallback manager
        // whether this screen is visible.
        FallbackAdManager.notifyShown(activity);
    }

    public static void onPause(Activity activity)
    {
        FallbackAdManager.notifyHidden(activity);
    }

    public static void onStop(Activity activity)
    {
    }

    public static void onDestroy(Activity activity)
    {
        FallbackAdManager.notifyDismissed(activity);
    }

    public static void onBackPressed(Activity activity)
    {
    }
}
