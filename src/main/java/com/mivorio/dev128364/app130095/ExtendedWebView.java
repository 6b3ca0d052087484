/*
 * A WebView that adds a check on whether its page can still scroll left or right, based on the
 * view's horizontal scroll offset, range and extent.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {
    
    
    public ExtendedWebView(Context context) {
        super(context);
    }
    
    public ExtendedWebView(Context context, AttributeSet attributes) {
        super(context, attributes);
    }
    
    /**
     * Whether the view can scroll horizontally in the given direction (negative for left, otherwise right).
     */
    public final boolean canScrollInDirection(int direction) {
        int offset = this.computeHorizontalScrollOffset();
        int range = this.computeHorizontalScrollRange() - this.computeHorizontalScrollExtent();
        // A zero range means the page fits the width, so neither direction can scroll.
        if (range == 0) return false;
        if (direction < 0) {
            return offset > 0;
        } else {
            // With a range of 1000 and an extent of 400, the scrollable span is 600. Once the
            // offset reaches 599, scrolling right counts as done.
            return offset < range - 1;
        }
    }
}
