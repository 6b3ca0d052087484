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

    /** Gets ready for a start through {@link #start}. */
    public static void prepare()
    {
    }

    /** Starts the next screen: runs the start Runnable. */
    public static void start(Activity activity, Runnable startRunnable)
    {
        startRunnable.run();
    }

    /** Places the screen's banner in its content layout. */
    public static void setupAds(Activity activity, LinearLayout layout, AdPosition position, boolean unused)
    {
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
    }

    public static void onPause(Activity activity)
    {
    }

    public static void onStop(Activity activity)
    {
    }

    public static void onDestroy(Activity activity)
    {
    }

    public static void onBackPressed(Activity activity)
    {
    }
}
