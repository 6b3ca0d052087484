/*
 * Saved in playlists by constant name and restored with valueOf.
 */
package com.mivorio.dev128364.app130095;

/**
 * Order in which a playlist advances: in list order or to a random other track.
 */
public enum ShuffleMode {
	SEQUENTIAL, SHUFFLE
}
