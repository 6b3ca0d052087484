/*
 * Renaming a constant would stop stored preference values from matching it by name.
 */
package com.mivorio.dev128364.app130095;

/**
 * How an episode that is not in the cache yet is played: streamed at once, or downloaded first and
 * then played. The names are the values of the DEFAULT_PLAY_MODE preference.
 */
public enum PlayMode {
	STREAM, DOWNLOAD
}
