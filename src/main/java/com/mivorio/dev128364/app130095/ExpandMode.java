/*
 * Two values only; neither carries data, and they are compared by identity.
 */
package com.mivorio.dev128364.app130095;

/**
 * How a playlist with expandable entries (remote .pls/.m3u lists, feeds) is filled: AUTOMATIC lists
 * are expanded whenever their saved copy is missing or old; MANUAL lists also offer a refresh to
 * the user.
 */
public enum ExpandMode {
	AUTOMATIC, MANUAL
}
