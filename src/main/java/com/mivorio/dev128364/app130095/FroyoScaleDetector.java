/*
 * Wraps the platform detector. Touch events go into it, and its three callbacks pass unchanged to
 * the listener held by ScaleDetector; isInProgress asks the platform detector directly.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch detection by the platform's ScaleGestureDetector (API level 8 on).
 */
final class FroyoScaleDetector extends ScaleDetector implements ScaleGestureDetector.OnScaleGestureListener
{
	private final ScaleGestureDetector detector;

	FroyoScaleDetector(Context context)
	{
		// The detector calls back into this object, so listener must be set before the first touch
		// event arrives.
		detector = new ScaleGestureDetector(context, this);
	}

	@Override
	final boolean isInProgress()
	{
		return detector.isInProgress();
	}

	@Override
	final boolean onTouchEvent(MotionEvent event)
	{
		return detector.onTouchEvent(event);
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector scaleDetector)
	{
		return listener.onScaleBegin(scaleDetector);
	}

	@Override
	public final boolean onScale(ScaleGestureDetector scaleDetector)
	{
		return listener.onScale(scaleDetector);
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector scaleDetector)
	{
		listener.onScaleEnd(scaleDetector);
	}
}
