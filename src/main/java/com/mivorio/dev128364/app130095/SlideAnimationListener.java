/*
 * Animation listener that hides its view completely when the slide-out ends and ignores start and
 * repeat events. Unlike INVISIBLE, GONE also frees the view's layout space.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends a banner's slide-out: the view is GONE once the animation is over, so HideRunnable does
 * not animate it again.
 */
final class SlideAnimationListener
    implements Animation.AnimationListener
{
    private final View view;

    SlideAnimationListener(View view)
    {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation)
    {
    }

    @Override
    public final void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public final void onAnimationEnd(Animation animation)
    {
        view.setVisibility(View.GONE);
    }
}
