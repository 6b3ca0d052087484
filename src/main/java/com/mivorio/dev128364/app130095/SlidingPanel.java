/*
 * A LinearLayout that fades in or out using a fade animation loaded from resources, with the fade
 * length read from a styled attribute. toggle plays the fade forward while closed and reversed
 * while opened. The opened flag is kept across recreation in a SavedState parcel, which also
 * restores visibility.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout 
{	
	
	private Animation fadeAnimation;	
	private int duration = 300;
	boolean opened = false;
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);
	
	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);						
		fadeAnimation = null;	
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// Index 0 is the first attribute of the SlidingPanel styleable; 300 ms is used when it is
		// unset.
		duration = a.getInt(0, 300);		
		// The TypedArray is recycled as soon as the one value is read.
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
		String msg = "SlidingPanel construct isOpen: " + opened;
	}

	public boolean isOpened()
	{
		return opened;
	}

	/**
	 * Fades the panel in to open it, or out to close it, over duration ms; PanelAnimationListener
	 * flips opened when the fade ends.
	 */
	public void toggle()
	{
		fadeAnimation.setDuration(duration);
		// An interpolator of 1 - t plays the same fade backwards while the panel is open, and t
		// plays it as loaded.
		fadeAnimation.setInterpolator(opened ? t -> 1f - t : t -> t);
		fadeAnimation.setAnimationListener(animationListener);
		// Made visible first so that a panel restored as GONE can be seen while it fades.
		setVisibility(View.VISIBLE);
		startAnimation(fadeAnimation);
	}

	@Override
	protected Parcelable onSaveInstanceState()
	{
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.savedValue = opened ? 1 : 0;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state)
	{
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		opened = saved.savedValue == 1;
		// A closed panel is GONE, so it takes no layout space.
		setVisibility(opened ? View.VISIBLE : View.GONE);
	}

	static class SavedState extends View.BaseSavedState
	{
		int savedValue;		

		SavedState(Parcelable superState)
		{
			super(superState);
		}

		private SavedState(Parcel source)
		{
			super(source);
			// Read after the super fields, in the same order that writeToParcel writes them.
			savedValue = source.readInt();		
		}

		SavedState(Parcel source, byte unused)
		{
			this(source);
		}

		@Override
		public void writeToParcel(Parcel dest, int flags)
		{
			super.writeToParcel(dest, flags);
			dest.writeInt(savedValue);
		}	
		
		public static final Parcelable.Creator<SavedState> CREATOR = new SavedStateCreator();
	}
}
