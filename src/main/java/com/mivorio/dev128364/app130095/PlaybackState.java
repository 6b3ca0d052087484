/*
 * Renaming a constant breaks receivers that parse a broadcast state sent under the old name.
 */
package com.mivorio.dev128364.app130095;

/**
 * State of the player in AudioService. It is broadcast by name() in extra.STATE, and receivers
 * read it back with valueOf, so the constants keep their mixed-case names.
 */
public enum PlaybackState {
	Stopped, Preparing, Playing, Paused
}
