/*
 * Parcelable creator that rebuilds CacheItem objects from a Parcel and allocates arrays of them
 * for Android's parceling.
 */
package com.mivorio.dev128364.app130095;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator
{
   @Override
   public final Object createFromParcel(Parcel source)
   {
      return new CacheItem(source, (byte) 0);
   }

   @Override
   public final Object[] newArray(int size)
   {
      return new CacheItem[size];
   }
}
