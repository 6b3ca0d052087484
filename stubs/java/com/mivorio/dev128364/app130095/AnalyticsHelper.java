package com.mivorio.dev128364.app130095;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the analytics service the screens report to (not rebuilt here): it only logs
 * which screen was opened.
 */
public final class AnalyticsHelper
{
    private AnalyticsHelper()
    {
    }

    public static void trackActivity(Activity activity)
    {
        Log.d("AnalyticsHelper", "screen " + activity.getClass().getSimpleName());
    }
}
