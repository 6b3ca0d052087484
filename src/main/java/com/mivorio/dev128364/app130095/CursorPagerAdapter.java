/*
 * Fragment pager adapter whose pages are the rows of a Cursor: for each position it moves the
 * cursor and asks the subclass's createFragment for that row. instantiateItem records each live
 * fragment's row _id in itemPositions and destroyItem drops it. getItemPosition uses those ids and
 * positionIds to tell the pager where a fragment now belongs. A null cursor gives zero pages and
 * makes getItem return null.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter
{
   /**
    * Live fragment to its row _id, filled in instantiateItem and emptied in destroyItem.
    */
   protected HashMap<Object, Integer> itemPositions = new HashMap<Object, Integer>();
   protected boolean cursorValid;
   protected Cursor cursor;
   protected Context context;
   protected int idColumn;

   /**
    * Row _id to current page position, read only by getItemPosition; nothing in this class fills
    * it.
    */
   protected SparseIntArray positionIds;

   public CursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor)
   {
      super(fm);

      boolean cursorPresent = cursor != null;
      this.cursor = cursor;
      this.cursorValid = cursorPresent;
      this.context = context;
      // getColumnIndexOrThrow throws IllegalArgumentException when the cursor has no _id column;
      // -1 only marks the absent cursor.
      this.idColumn = cursorPresent ? cursor.getColumnIndexOrThrow("_id") : -1;
   }

   @Override
   public Fragment getItem(int position)
   {
      Fragment item = null;

      if (cursorValid)
      {
         cursor.moveToPosition(position);
         item = this.createFragment(cursor);
      }

      return item;
   }

   @Override
   public void destroyItem(ViewGroup container, int position, Object object)
   {
      itemPositions.remove(object);
      super.destroyItem(container, position, object);
   }

   @Override
   public int getCount()
   {
      return cursorValid ? cursor.getCount() : 0;
   }

   @Override
   public Object instantiateItem(ViewGroup container, int position)
   {
      if (!cursorValid)
      {
         throw new IllegalStateException("this should only be called when the cursor is valid");
      }

      // moveToPosition returns false for a position outside 0 to getCount()-1, which would leave
      // getInt reading the wrong row.
      if (!cursor.moveToPosition(position))
      {
         throw new IllegalStateException("couldn't move cursor to position " + position);
      }

      int id = cursor.getInt(idColumn);
      Object object = super.instantiateItem(container, position);
      // The key is the fragment object itself, which is what the pager later hands to
      // getItemPosition and destroyItem.
      this.itemPositions.put(object, Integer.valueOf(id));
      return object;
   }

   public abstract Fragment createFragment(Cursor cursor);

   /**
    * Row ids rather than positions; without a row, the position (support-v4 r7's
    * FragmentPagerAdapter has no getItemId to fall back on).
    */
   public long getItemId(int position)
   {
      if (cursorValid && cursor.moveToPosition(position))
      {
         return cursor.getInt(idColumn);
      }
      return position;
   }

   public int getItemPosition(Object object)
   {
      Integer itemId = this.itemPositions.get(object);

      if (itemId != null && this.positionIds != null)
      {
         // POSITION_NONE for an id missing from positionIds makes the pager recreate
         // that page. Without positionIds, every page is reported as POSITION_NONE.
         return this.positionIds.get(itemId, POSITION_NONE);
      }

      return POSITION_NONE;
   }
}
