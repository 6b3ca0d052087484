/*
 * Constants follow the job's steps of loading, expanding and saving, each with an in-progress
 * state and its outcomes.
 */
package com.mivorio.dev128364.app130095;

/**
 * Progress of a playlist manager job, kept in its preferences under STATUS and sent by name() in
 * extra.STATUS.
 */
public enum PlaylistStatus {
	UNKNOWN,
	LOADING, FRESH, STALE, NOT_FOUND, ERROR_LOADING, CANCELLED_LOADING,
	EXPANDING, EXPANDED, ERROR_EXPANDING, CANCELLED_EXPANDING,
	SAVING, SAVED, ERROR_SAVING
}
