/*
 * Adds touch zooming to the base image view. Each touch event goes first to a scale detector
 * chosen by platform version. It reaches the gesture detector only while no pinch is in progress.
 * On each finger release the scale is pulled back into the range 1 to getMaxZoom(). init() builds
 * both detectors and sets the stepping state that clampZoom uses.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public class ImageViewTouch extends ImageViewTouchBase {
	
	ScaleDetector scaleDetector;
	
	protected float currentScale;
	protected float zoomStep;
	protected int zoomDirection;
	protected boolean moved;
	protected int touchSlop;
	
	protected GestureDetector gestureDetector;
	protected GestureListener gestureListener;
	protected TouchListener touchListener;
	
	/**
	 * Steps the scale up by zoomStep while the next step stays within maxZoom; otherwise the
	 * direction reverses, and the call after that resets the scale to 1.
	 * @param scale current scale
	 * @param maxZoom upper limit for stepping
	 * @return the new scale
	 */
	protected final float clampZoom(float scale, float maxZoom) {
		if ( zoomDirection == 1 ) {
			// With maxZoom 3, zoomStep is 1. Scale 1 passes because 1+2 ≤ 3, so it returns 2.
			// Scale 2 fails because 4 > 3, so it returns 3 and flips the direction. The next call
			// then returns 1.
			if ( scale + zoomStep * 2f <= maxZoom ) {
				return scale + zoomStep;
			} else {
				zoomDirection = -1;
				return maxZoom;
			}
		} else {
			zoomDirection = 1;
			return 1f;
		}
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void init() {
		super.init();
		this.touchSlop = ViewConfiguration.getTouchSlop();
		this.gestureListener = new GestureListener(this);
		this.touchListener = new TouchListener(this, (byte) 0);
		
		Context context = getContext();
		TouchListener listener = this.touchListener;
		ScaleDetector detector;
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			detector = new PreFroyoScaleDetector(context);
		} else {
			detector = new FroyoScaleDetector(context);
		}
		// One TouchListener gets the scale callbacks from whichever detector was chosen.
		detector.listener = listener;
		scaleDetector = detector;
		
		if(Integer.parseInt(Build.VERSION.SDK) < Build.VERSION_CODES.FROYO) {
			this.gestureDetector = new GestureDetector(getContext(), gestureListener);
		} else {
			// The four-argument constructor, with no handler and ignoreMultitouch set, exists only
			// from Froyo on, hence the version check.
			this.gestureDetector = new GestureDetector(getContext(), gestureListener, null, true);
		}
		this.currentScale = 1.0f;
		this.zoomDirection = 1;
		this.zoomStep = getMaxZoom() / 3f;
	}

	@Override
	protected final void onScaleChanged(float scale) {
		super.onScaleChanged(scale);
		// During a pinch, currentScale keeps the last scale set outside the gesture.
		if ( ! scaleDetector.isInProgress() ) {
			currentScale = scale;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		scaleDetector.onTouchEvent(event);
		if ( ! scaleDetector.isInProgress() ) {
			this.gestureDetector.onTouchEvent(event);
		}
		switch ( event.getAction() & MotionEvent.ACTION_MASK ) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			moved = false;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			// Lifting a finger below scale 1 or above the maximum snaps the scale back to that
			// limit.
			if ( getScale() < 1f ) {
				zoomTo(1f, 50f);
			}
			if ( getScale() > getMaxZoom() ) {
				zoomTo(getMaxZoom(), 500f);
			}
			break;
		}

		// Every event is consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}
}
