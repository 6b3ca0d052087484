/*
 * Two values that tell a skip by the user from the end of a track.
 */
package com.mivorio.dev128364.app130095;

/**
 * Why a playlist moves on: MANUAL is the user asking for the next track (the list wraps around),
 * AUTOMATIC is the end of a track (repeat mode decides).
 */
public enum AdvanceMode {
	MANUAL, AUTOMATIC
}
