/*
 * Resets the holder's player and then prepares it again, in that order.
 */
package com.mivorio.dev128364.app130095;

final class PlayerSetupRunnable implements Runnable {
	final PlayerHolder holder;
	
	PlayerSetupRunnable(PlayerHolder playerHolder) {
		holder = playerHolder;
	}
	
	public final void run() {
    	holder.player.reset();
        holder.player.prepare();
	}
}
