/*
 * Stores drawables in a Picasso LruCache as bitmaps keyed by the decimal string of an int id, and
 * builds a new BitmapDrawable on each get. The context is held weakly and only supplies resources
 * when a drawable is built.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruMemoryCache
    implements MemoryCache
{

    private final LruCache cache;
    private WeakReference<Context> contextRef;

    public LruMemoryCache(Context context)
    {
        contextRef = null;
        cache = new LruCache(context);
        contextRef = new WeakReference<>(context);
    }

    @Override
    public final boolean contains(int id)
    {
        // Checks presence only; a hit also counts as a recent use for eviction order.
        return cache.get(Integer.toString(id)) != null;
    }

    @Override
    public final Drawable get(int id)
    {
        // Id 42 is looked up as "42"; if the context is gone, a cached bitmap still yields null.
        Bitmap bitmap = cache.get(Integer.toString(id));
        Resources resources = null;
        if(contextRef != null)
        {
            Context context = contextRef.get();
            if(context != null)
                resources = context.getResources();
        }
        if(bitmap != null && resources != null)
            return new BitmapDrawable(resources, bitmap);
        else
            return null;
    }

    @Override
    public final void put(int id, Drawable drawable)
    {
        Bitmap bitmap;
        if(drawable instanceof BitmapDrawable)
        {
            // A BitmapDrawable contributes its bitmap directly, with no rendering.
            bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else
        {
            // Render non-bitmap drawables into a bitmap of at least 1x1
            int width = drawable.getIntrinsicWidth();
            if(width <= 0)
                width = 1;
            int height = drawable.getIntrinsicHeight();
            if(height <= 0)
                height = 1;
            Bitmap.Config config = Bitmap.Config.ARGB_8888;
            bitmap = Bitmap.createBitmap(width, height, config);
            Canvas canvas = new Canvas(bitmap);
            // Bounds fill the whole canvas; a drawable with no intrinsic size, such as a color
            // drawable reporting -1 by -1, is drawn into a 1x1 bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        // getBitmap can return null, in which case nothing is stored.
        if(bitmap != null)
            cache.set(Integer.toString(id), bitmap);
    }
}
