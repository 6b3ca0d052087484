/*
 * Contract for an operation that can be cancelled, with an interrupt flag.
 */
package com.mivorio.dev128364.app130095;

public interface Cancellable
{
   boolean cancel(boolean interrupt);
}
