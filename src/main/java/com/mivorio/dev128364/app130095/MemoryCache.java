/*
 * Caches drawables by int id; LruMemoryCache implements it and IconLoader holds one.
 */
package com.mivorio.dev128364.app130095;

import android.graphics.drawable.Drawable;

public interface MemoryCache
{

    public abstract Drawable get(int id);

    public abstract void put(int id, Drawable drawable);

    public abstract boolean contains(int id);
}
