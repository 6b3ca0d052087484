/*
 * Holds a single constant, used to name the seek operation.
 */
package com.mivorio.dev128364.app130095;

/**
 * Player operations whose support depends on what is playing (a live stream cannot seek).
 */
public enum MediaKey {
	SEEK_TO
}
