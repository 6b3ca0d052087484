package com.mivorio.dev128364.app130095;

import android.content.Context;

/**
 * Provides an array of class names.
 *
 */
public interface ClassNamesProvider
{
   /**
    * Returns the class names.
    *
    * @param context the {@link android.content.Context} used to look up the class names.
    *
    * @return the requested array of class names.
    */
   public String[] getClassNamesArray(Context context);
}
