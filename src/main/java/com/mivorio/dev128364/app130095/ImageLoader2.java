/*
 * Decodes the resource with default options on the calling thread and sets the resulting bitmap;
 * it keeps no reference to the view or the bitmap.
 */
package com.mivorio.dev128364.app130095;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads a drawable resource into an image view as a bitmap (the list screens' background images).
 */
public final class ImageLoader2
{
    private ImageLoader2()
    {
    }

    public static void loadImage(ImageView imageView, Resources resources, int resId)
    {
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources, resId));
    }
}
