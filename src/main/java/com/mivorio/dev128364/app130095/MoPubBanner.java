/*
 * A SlideInBanner subclass made of final constant methods: no layout, no stub, disabled, and every
 * show call reports false, so callers never get a visible banner.
 */
package com.mivorio.dev128364.app130095;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Disabled banner. Every hook returns 0 or false, so it never inflates a layout or shows, even
 * when chosen as a fallback.
 */
public final class MoPubBanner extends SlideInBanner
{
    @Override
    protected final int getLayoutId()
    {
        // Zero is never a valid resource id, so nothing is inflated from these values.
        return 0;
    }

    @Override
    protected final int getStubId()
    {
        return 0;
    }

    @Override
    protected final boolean isEnabled()
    {
        return false;
    }

    @Override
    public final boolean show(Activity activity)
    {
        return false;
    }

    @Override
    protected final boolean onInflated(Activity activity, View view)
    {
        return false;
    }

    @Override
    public final boolean showIn(Activity activity, ViewGroup viewgroup, AdPosition adposition)
    {
        return false;
    }
}
