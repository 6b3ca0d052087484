/*
 * Looks the colour up by name through getIdentifier on each call; when the app defines no such
 * colour, the id is 0 and null is returned, so the caller gets no background drawable.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Looks up the look of a kind of screen ("list", ...): the colour named
 * {@code <kind>_actionbar_color}, as the action bar's background.
 */
public class StyleHelper
{
    public Drawable getStyle(Context context, String kind)
    {
        int id = context.getResources().getIdentifier(kind + "_actionbar_color", "color", context.getPackageName());
        return id == 0 ? null : new ColorDrawable(context.getResources().getColor(id));
    }
}
