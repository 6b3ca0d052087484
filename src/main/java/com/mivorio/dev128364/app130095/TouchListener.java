/*
 * Multiplies the view's current scale by each step's factor, so steps compound: a factor of 2.0 at
 * scale 1.5 gives 3.0. Returning true makes the detector measure the next factor from this step.
 */
package com.mivorio.dev128364.app130095;

import android.view.ScaleGestureDetector;

/**
 * Each pinch step zooms the ImageViewTouch around the fingers' focus point.
 */
final class TouchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
	final ImageViewTouch view;

	TouchListener(ImageViewTouch imageViewTouch, byte unused)
	{
		view = imageViewTouch;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector)
	{
		view.zoomTo(view.getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
		return true;
	}
}
