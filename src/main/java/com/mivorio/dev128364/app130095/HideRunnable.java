/*
 * Runs an animation on a view later, holding the view only weakly so a pending run does not keep a
 * discarded view alive.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class HideRunnable
    implements Runnable
{

    private final Animation animation;
    private final WeakReference<View> viewRef;

    public HideRunnable(View view, Animation animation)
    {
        viewRef = new WeakReference<>(view);
        this.animation = animation;
    }

    @Override
    public final void run()
    {
        // If the view was collected or no animation was given, the run does nothing.
        View view = viewRef.get();
        // A view that is already gone is not animated again.
        if(view != null && animation != null && view.getVisibility() != View.GONE)
            view.startAnimation(animation);
    }
}
