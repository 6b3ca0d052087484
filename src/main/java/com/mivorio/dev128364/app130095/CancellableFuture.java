/*
 * Marker interface that adds nothing beyond Cancellable's single cancel method.
 */
package com.mivorio.dev128364.app130095;

public interface CancellableFuture extends Cancellable
{
}
