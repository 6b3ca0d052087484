/*
 * Runs an action every delayMillis milliseconds on the Looper of the thread that built it, from
 * start until stop. RepeatingTaskRunner re-posts itself after each run.
 */
package com.mivorio.dev128364.app130095;

import android.os.Handler;

public final class RepeatingTask
{
   Handler handler;
   Runnable action;
   Runnable tick;
   int delayMillis = 500;
   private boolean running;

   public RepeatingTask(Runnable action)
   {
      if (action != null)
      {
         this.action = action;
         tick = new RepeatingTaskRunner(this);
      }

      handler = new Handler();
   }

   public final void start()
   {
      // running stops a second start from posting tick again, which would double the rate.
      if (!running)
      {
         handler.postDelayed(tick, this.delayMillis);
         running = true;
      }
   }

   public final void stop()
   {
      handler.removeCallbacks(tick);
      running = false;
   }
}
