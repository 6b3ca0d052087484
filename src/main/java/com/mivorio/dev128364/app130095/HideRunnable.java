package com.mivorio.dev128364.app130095;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class HideRunnable
    implements Runnable
{

    private final Animation animation;
    /**
     * A weak reference, so a pending hide does not keep a detached view alive.
     */
    private final WeakReference<View> viewRef;

    public HideRunnable(View view, Animation animation1)
    {
        viewRef = new WeakReference<>(view);
        animation = animation1;
    }

    @Override
    public final void run()
    {
        View view = viewRef.get();
        Animation animation1 = animation;
        // 8 is View.GONE. A view that is already gone is not animated again.
        if(view != null && animation1 != null && view.getVisibility() != 8)
            view.startAnimation(animation1);
    }
}
