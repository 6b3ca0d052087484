/*
 * Receives a drawable once it is ready; ImageViewTarget implements it.
 */
package com.mivorio.dev128364.app130095;

import android.graphics.drawable.Drawable;

public interface DrawableCallback
{

    public abstract void apply(Drawable drawable);
}
