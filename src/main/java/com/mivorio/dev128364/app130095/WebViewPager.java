/*
 * A ViewPager whose horizontal drag check asks an ExtendedWebView child directly and uses the
 * default check for every other view.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager {

	public WebViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);		
	}

	// Let an ExtendedWebView decide whether it scrolls before the pager takes the drag
	@Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) 
	 {
        if (v instanceof ExtendedWebView) 
        {
            // Negating dx turns the drag delta into the scroll direction being asked about.
            return ((ExtendedWebView) v).canScrollInDirection(-dx);
        } 
        else 
        {
            return super.canScroll(v, checkV, dx, x, y);
        }
    }
}
