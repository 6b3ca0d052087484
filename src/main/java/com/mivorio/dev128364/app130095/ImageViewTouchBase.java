/*
 * Shows a drawable through a matrix built from two parts. A base matrix fits and centres the image
 * in the view, and it is recomputed from the drawable and view sizes on every update. A
 * supplementary matrix holds the zoom and pan. zoomTo and panBy change only the supplementary
 * matrix; showMatrix then combines the two, shifts the result so no gap opens at an edge, stores
 * that shift back in the supplementary matrix and installs the product. Nothing is applied until
 * the view has a size and a drawable.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image is fitted into the view (scale 1) and then zoomed and panned by a
 * matrix. The zoomed image always covers the view where it is larger than the view and is
 * centred where it is smaller.
 */
public class ImageViewTouchBase extends ImageView
{
	/**
	 * Upper scale returned by getMaxZoom; zoomTo itself does not clamp to it.
	 */
	static final float MAX_ZOOM = 3f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix suppMatrix = new Matrix();
	private final Matrix displayMatrix = new Matrix();
	/**
	 * Scratch array that getScale fills on each call.
	 */
	private final float[] matrixValues = new float[9];
	private final RectF imageRect = new RectF();
	private final RectF viewRect = new RectF();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageViewTouchBase(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	protected void init()
	{
		// ImageView applies the image matrix only with the MATRIX scale type.
		setScaleType(ScaleType.MATRIX);
	}

	/**
	 * Called after every change of the zoom scale.
	 */
	protected void onScaleChanged(float scale)
	{
	}

	public float getScale()
	{
		suppMatrix.getValues(matrixValues);
		// The zoom is the supplementary matrix's x scale alone, so 1 means fitted to the view,
		// whatever the drawable's pixel size.
		return matrixValues[Matrix.MSCALE_X];
	}

	public float getMaxZoom()
	{
		return MAX_ZOOM;
	}

	/**
	 * Zooms to scale at once, keeping the image point under (centerX, centerY) in place.
	 */
	public void zoomTo(float scale, float centerX, float centerY)
	{
		// Ratio applied to the current zoom: going from 2 to 3 gives a delta of 1.5.
		float delta = scale / getScale();
		suppMatrix.postScale(delta, delta, centerX, centerY);
		showMatrix();
		onScaleChanged(scale);
	}

	/**
	 * Zooms around the view's centre to scale, easing out over durationMs.
	 */
	public void zoomTo(final float scale, final float durationMs)
	{
		final float oldScale = getScale();
		final long startTime = SystemClock.uptimeMillis();
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Capped at durationMs, so the last step lands on the target scale and the loop
				// stops.
				float elapsed = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				zoomTo(oldScale + EaseOutUtil.easeOut(elapsed, scale - oldScale, durationMs), getWidth() / 2f, getHeight() / 2f);
				if (elapsed < durationMs)
				{
					// next step a frame later
					handler.postDelayed(this, 16);
				}
			}
		});
	}

	public void panBy(float dx, float dy)
	{
		suppMatrix.postTranslate(dx, dy);
		showMatrix();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);
		// Re-fits the image once the view has its size, because showMatrix does nothing while the
		// width or height is zero.
		showMatrix();
	}

	private void showMatrix()
	{
		Drawable drawable = getDrawable();
		if (drawable == null || getWidth() == 0 || getHeight() == 0)
		{
			return;
		}
		imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		viewRect.set(0, 0, getWidth(), getHeight());
		baseMatrix.setRectToRect(imageRect, viewRect, Matrix.ScaleToFit.CENTER);
		displayMatrix.set(baseMatrix);
		displayMatrix.postConcat(suppMatrix);
		displayMatrix.mapRect(imageRect);
		float dx = keepInView(imageRect.left, imageRect.right, getWidth());
		float dy = keepInView(imageRect.top, imageRect.bottom, getHeight());
		// Storing the shift in the supplementary matrix keeps the correction for later zoom and
		// pan steps.
		suppMatrix.postTranslate(dx, dy);
		displayMatrix.postTranslate(dx, dy);
		setImageMatrix(displayMatrix);
	}

	/**
	 * The shift that centres an image span smaller than the view, or closes a gap at either edge.
	 */
	private static float keepInView(float start, float end, float size)
	{
		// With a view size of 100, a span of 10..60 (50 wide) moves by 25 - 10 = 15 to 25..75. A
		// span of 20..220 moves by -20. A span of -150..80 moves by 20, which closes the gap at
		// the far edge.
		if (end - start < size)
		{
			return (size - (end - start)) / 2f - start;
		}
		if (start > 0)
		{
			return -start;
		}
		if (end < size)
		{
			return size - end;
		}
		return 0;
	}
}
