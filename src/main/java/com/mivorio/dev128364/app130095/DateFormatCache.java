package com.mivorio.dev128364.app130095;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class holds a per-thread cache of {@link SimpleDateFormat} objects.
 *
 */
final class DateFormatCache
{
   /**
    * Kept per thread because SimpleDateFormat holds mutable state while formatting and parsing.
    * The soft reference lets the collector reclaim the map under memory pressure.
    */
   private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> formatCache =
         new SoftFormatFactory();

   /**
    * Returns a thread local shared instance of the requested format object.
    *
    * @param format    the String for the format of the date.
    * @param defLocale if true then the format should be created with the default locale, else US locale.
    *
    * @return formatter for the specified format created with the standard UTC timezone.
    */
   public static SimpleDateFormat getFormat(String format, boolean defLocale)
   {
      // Get cached formats, create storage objects if needed.
      Map<String, SimpleDateFormat> cached = formatCache.get().get();
      // Null after the soft reference was cleared; a fresh map is then stored for this thread.
      if (cached == null)
      {
         cached = new HashMap<String, SimpleDateFormat>();
         DateFormatCache.formatCache.set(new SoftReference<Map<String, SimpleDateFormat>>(cached));
      }

      // Get the cached formatter for this locale choice and pattern, create a new one if needed
      SimpleDateFormat formatter = cached.get(defLocale + format);
      if (formatter == null)
      {
         Locale locale;
         if (defLocale)
         {
            locale = Locale.getDefault();
         }
         else
         {
            locale = Locale.US;
         }

         formatter = new SimpleDateFormat(format, locale);
         formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
         cached.put(defLocale + format, formatter);
      }

      // Shared with later callers on this thread, so changing its zone or pattern affects them. Do
      // not hand it to another thread.
      return formatter;
   }

   /** Gives each thread its own, at first empty, map of formats. */
   private static final class SoftFormatFactory extends ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>
   {
      @Override
      protected SoftReference<Map<String, SimpleDateFormat>> initialValue()
      {
         return new SoftReference<Map<String, SimpleDateFormat>>(new HashMap<String, SimpleDateFormat>());
      }
   }
}
