/*
 * Two outcomes only; NONE means the operation was not cancelled.
 */
package com.mivorio.dev128364.app130095;

/**
 * Whether a playlist file operation was cancelled.
 */
public enum CancelReason {
	NONE, CANCELLED
}
