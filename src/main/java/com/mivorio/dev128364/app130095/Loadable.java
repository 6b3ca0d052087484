/*
 * Contract for work with a readiness check and an execute step.
 */
package com.mivorio.dev128364.app130095;

public interface Loadable
{
   public boolean isReady();
   public void execute();
}
