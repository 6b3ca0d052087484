/*
 * Runs a Dashboard's ad setup, resume, pause and destroy through ActivityTracker, and hands a
 * failed banner's view to FallbackAdManager. It then checks that the content layout still holds
 * only its own TextView.
 */
package com.mivorio.dev128364.app130095;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
    @Test
    public void aBannerSlotLeavesTheContentWholeWhenNoNetworkIsConfigured()
    {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        LinearLayout contentLayout = new LinearLayout(dashboard);
        TextView content = new TextView(dashboard);
        contentLayout.addView(content);
        ActivityTracker.setupAds(dashboard, contentLayout, AdPosition.NONE, false);
        ActivityTracker.onResume(dashboard);
        ActivityTracker.onPause(dashboard);
        // a failed banner's view goes to the fallback chain, which picks no network in this build
        new FallbackAdManager().onAttach(dashboard, content);
        ActivityTracker.onDestroy(dashboard);
        // A wrapper or banner view left in the layout would raise the child count above one or
        // push the TextView out of index 0.
        assertEquals(1, contentLayout.getChildCount());
        assertSame(content, contentLayout.getChildAt(0));
    }
}
