/*
 * Saved in playlists by constant name, so renaming a constant breaks loading older files.
 */
package com.mivorio.dev128364.app130095;

/**
 * What happens when a track ends on its own: stop at the end of the list, play the same track
 * again, or wrap around to the first track.
 */
public enum RepeatMode {
	OFF, ONE_TRACK, ALL_TRACKS
}
