/*
 * Three constants, one each for saving, loading and expanding.
 */
package com.mivorio.dev128364.app130095;

/**
 * The failed step of a playlist storage job.
 */
public enum StorageError {
	ERROR_SAVING, ERROR_LOADING, ERROR_EXPANDING
}
