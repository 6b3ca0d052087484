package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

public class SlidingPanel extends LinearLayout 
{	
	
	private Animation fadeAnimation;	
	private int duration = 300;
	private boolean opened = false;
	Animation.AnimationListener animationListener = new PanelAnimationListener(this);
	
	public SlidingPanel(Context context, AttributeSet attrs)
	{
		super(context, attrs);						
		fadeAnimation = null;	
		final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
		// Index 0 is the first attribute of the SlidingPanel styleable; 300 is kept when the
		// layout does not set it.
		duration = a.getInt(0, 300);		
		// The TypedArray must be recycled after reading, and it is not touched again.
		a.recycle();
		
		fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
		String msg = "SlidingPanel construct isOpen: " + opened;
	}
}
