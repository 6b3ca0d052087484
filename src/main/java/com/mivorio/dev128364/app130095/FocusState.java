/*
 * Ordered from least focus to most.
 */
package com.mivorio.dev128364.app130095;

/**
 * Audio focus held by AudioService: none (must be silent), none but may play quietly (duck), or
 * held.
 */
public enum FocusState {
	NoFocusNoDuck, NoFocusCanDuck, Focused
}
