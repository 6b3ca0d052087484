/*
 * Wraps one AudioPlayer in a final field set by the constructor.
 */
package com.mivorio.dev128364.app130095;

/**
 * Holds an AudioPlayer for work posted to run later (PlayerSetupRunnable).
 */
final class PlayerHolder {
	final AudioPlayer player;

	PlayerHolder(AudioPlayer player) {
		this.player = player;
	}
}
