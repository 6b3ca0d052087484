/*
 * Handles gestures from GestureDetector for an ImageViewTouch; each handled gesture returns true
 * to consume it.
 */
package com.mivorio.dev128364.app130095;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Taps and drags on an ImageViewTouch: a double tap steps the zoom, a drag pans the image.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener
{
	final ImageViewTouch view;

	GestureListener(ImageViewTouch imageViewTouch)
	{
		view = imageViewTouch;
	}

	@Override
	public final boolean onDoubleTap(MotionEvent e)
	{
		// The target scale comes from clampZoom applied to the current and maximum scale.
		view.zoomTo(view.clampZoom(view.getScale(), view.getMaxZoom()), 200f);
		return true;
	}

	@Override
	public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		view.moved = true;
		// distanceX and distanceY are the previous position minus the current one, so negating
		// them moves the image with the finger.
		view.panBy(-distanceX, -distanceY);
		return true;
	}
}
