/*
 * Cubic ease-out that rises from 0 at time 0 to diff at dur.
 */
package com.mivorio.dev128364.app130095;

public final class EaseOutUtil
{
   public static float easeOut(float time, float diff, float dur)
   {
      float p = time / dur - 1.0f;
      return (p * (p * p) + 1.0f) * diff + 0.0f;
   }
}
