/*
 * Base for pinch detectors. Subclasses report whether a pinch is active and whether they consumed
 * a given touch event.
 */
package com.mivorio.dev128364.app130095;

import android.view.MotionEvent;

/**
 * Picks pinch gestures out of touch events and hands their scale steps to listener.
 */
abstract class ScaleDetector
{
	TouchListener listener;

	abstract boolean isInProgress();

	abstract boolean onTouchEvent(MotionEvent event);
}
