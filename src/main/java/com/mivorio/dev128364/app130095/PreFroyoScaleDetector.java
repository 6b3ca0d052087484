/*
 * A ScaleDetector that never detects anything: it reports no pinch in progress, consumes no touch
 * event, and its constructor ignores the context.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Before API level 8 the platform has no ScaleGestureDetector: no pinch is ever in progress
 * there, and taps and drags go on to the gesture detector.
 */
final class PreFroyoScaleDetector extends ScaleDetector
{
	PreFroyoScaleDetector(Context context)
	{
	}

	@Override
	final boolean isInProgress()
	{
		return false;
	}

	@Override
	final boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}
}
