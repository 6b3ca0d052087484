/*
 * Parses a color string with Color.parseColor after expanding the short #RGB and #ARGB forms into
 * #RRGGBB and #AARRGGBB.
 */
package com.mivorio.dev128364.app130095;

import android.graphics.Color;

public final class ColorParser
{
   public static int parseColor(String colorString)
   {
      String source = colorString;
      // An empty string makes charAt(0) throw; null skips expansion and goes straight to
      // Color.parseColor.
      if (source != null && source.charAt(0) == '#')
      {
         switch (source.length())
         {
            case 4:
            case 5:
               // #RGB or #ARGB: double every digit.
               String clr = "#";
               // Each digit is written twice, so "#F80" becomes "#FF8800" and "#8F80" becomes
               // "#88FF8800".
               for (int i = 1; i < source.length(); i++)
               {
                  char ch = source.charAt(i);
                  clr += ch;
                  clr += ch;
               }
               source = clr;
               break;

            default:
               break;
         }
      }

      return Color.parseColor(source);
   }
}
