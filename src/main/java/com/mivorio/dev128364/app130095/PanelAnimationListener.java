/*
 * Flips the panel's opened flag when a fade finishes and sets the visibility from the new value.
 * The flag must therefore still hold the state from before the fade: false before fading in
 * becomes true and VISIBLE at the end.
 */
package com.mivorio.dev128364.app130095;

import android.view.View;
import android.view.animation.Animation;

/**
 * Ends a SlidingPanel's fade: the panel is then open (shown) or closed (gone).
 */
final class PanelAnimationListener implements Animation.AnimationListener
{
	final SlidingPanel panel;

	PanelAnimationListener(SlidingPanel slidingPanel)
	{
		panel = slidingPanel;
	}

	@Override
	public final void onAnimationEnd(Animation animation)
	{
		panel.opened = !panel.opened;
		panel.setVisibility(panel.opened ? View.VISIBLE : View.GONE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public final void onAnimationStart(Animation animation)
	{
	}
}
