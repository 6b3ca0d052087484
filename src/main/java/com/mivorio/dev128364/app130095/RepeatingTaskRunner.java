/*
 * The repeating tick runs the owner's action and then re-posts itself, so only stop's
 * removeCallbacks ends the cycle.
 */
package com.mivorio.dev128364.app130095;

final class RepeatingTaskRunner implements Runnable
{
   final RepeatingTask owner;

   RepeatingTaskRunner(final RepeatingTask timer)
   {
      this.owner = timer;
   }

   @Override
   public final void run()
   {
      if (owner.action != null)
      {
         owner.action.run();
         owner.handler.postDelayed(owner.tick, owner.delayMillis);
      }
   }
}
