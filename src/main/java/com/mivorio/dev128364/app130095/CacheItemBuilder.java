package com.mivorio.dev128364.app130095;

/**
 * Helper class used to build {@link CacheItem} instances.
 *
 */
public final class CacheItemBuilder
{
   int position;
   CacheState state;
   boolean cached;
   String filePath = "";

   public CacheItemBuilder()
   {
      super();
   }

   /**
    * Copies field values; state refers to the same CacheState object as src. src must not be
    * null.
    */
   public CacheItemBuilder(CacheItem src)
   {
      this.position = src.position;
      this.state = src.state;
      this.cached = src.cached;
      this.filePath = src.filePath;
   }

   public final CacheItem build()
   {
      return new CacheItem(this, (byte) 0);
   }
}
