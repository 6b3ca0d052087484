package com.mivorio.dev128364.app130095;

/**
 * Helper class used to build {@link CacheItem} instances.
 *
 */
public final class CacheItemBuilder
{
   int count;
   CacheState extras;
   boolean enabled;
   String label = "";

   public CacheItemBuilder()
   {
      super();
   }

   /**
    * Copies field values; extras refers to the same CacheState object as src. src must not be
    * null.
    */
   public CacheItemBuilder(CacheItem src)
   {
      this.count = src.count;
      this.extras = src.extras;
      this.enabled = src.enabled;
      this.label = src.label;
   }

   public final CacheItem build()
   {
      return new CacheItem(this, (byte) 0);
   }
}
