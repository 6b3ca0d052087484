package com.mivorio.dev128364.app130095;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

/**
 * Sets a loaded drawable on an ImageView, holding the view through a soft reference so a pending
 * load does not keep it alive.
 */
public final class ImageViewTarget
    implements DrawableCallback
{

    private final int key;
    private final SoftReference<ImageView> viewRef;

    public ImageViewTarget(ImageView imageview, int key)
    {
        viewRef = new SoftReference<>(imageview);
        this.key = key;
    }

    @Override
    public final void apply(Drawable drawable)
    {
        ImageView imageview = viewRef.get();
        if(imageview != null)
        {
            Object tag = imageview.getTag();
            // Only apply if the view has not been rebound to another key meanwhile
            if(tag != null && (tag instanceof Integer) && ((Integer)tag).intValue() == key)
            {
                // Clearing the tag marks the request as served: with key 5 and tag 5 the drawable
                // is set, and a second delivery then finds a null tag and is ignored.
                imageview.setTag(null);
                imageview.setImageDrawable(drawable);
            }
        }
    }
}
