/*
 * Wraps one MediaPlayer for AudioService together with two flags. The service receives the
 * player's prepared, completion and error callbacks; the methods here guard on prepared so that
 * position and seeking stay silent before preparation ends.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.IOException;

/**
 * The MediaPlayer of AudioService with what it is playing: whether it is prepared and whether its
 * source can seek (a live stream cannot). prepare() starts an asynchronous prepare; the service
 * is told through its MediaPlayer listeners.
 */
final class AudioPlayer {
	final MediaPlayer mediaPlayer = new MediaPlayer();
	/**
	 * Cleared by reset and release. Nothing in this class sets it, so the owner sets it when
	 * preparation ends.
	 */
	boolean prepared;
	private boolean seekable;

	AudioPlayer(Context context, AudioService listener) {
		// A partial wake lock keeps the CPU running during playback with the screen off. This
		// needs the WAKE_LOCK permission.
		mediaPlayer.setWakeMode(context.getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(listener);
		mediaPlayer.setOnCompletionListener(listener);
		mediaPlayer.setOnErrorListener(listener);
	}

	/** Sets a file path or URL; seekable is false for live streams. */
	void setSource(String path, boolean seekable) throws IOException {
		mediaPlayer.setDataSource(path);
		this.seekable = seekable;
	}

	void setSource(AssetFileDescriptor descriptor) throws IOException {
		try {
			// The descriptor is closed whether or not setDataSource succeeds. The player does not
			// need it once the call returns.
			mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		} finally {
			descriptor.close();
		}
		// Bundled assets can always seek.
		seekable = true;
	}

	boolean supports(MediaKey key) {
		switch (key) {
			case SEEK_TO:
				// SEEK_TO requires a prepared player and a seekable source. Every other key
				// reports unsupported.
				return prepared && seekable;
			default:
				return false;
		}
	}

	void seekTo(int millis) {
		// Seeks before preparation are dropped instead of reaching MediaPlayer in a wrong state.
		if (prepared) {
			mediaPlayer.seekTo(millis);
		}
	}

	/** Back to the idle state, with no source. */
	void reset() {
		// The flag is cleared first, so getters report -1 while the player returns to idle.
		prepared = false;
		mediaPlayer.reset();
	}

	void prepare() {
		// Returns at once; the service's onPrepared listener hears when preparation is done.
		mediaPlayer.prepareAsync();
	}

	/** Position in ms, -1 before the player is prepared. */
	int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : -1;
	}

	/** Duration in ms, -1 before the player is prepared or for a stream without one. */
	int getDuration() {
		int duration = prepared ? mediaPlayer.getDuration() : -1;
		// Example: a live stream reporting 0, or a player that is not yet prepared, gives -1. A
		// 180000 ms track gives 180000.
		return duration > 0 ? duration : -1;
	}

	void release() {
		prepared = false;
		mediaPlayer.release();
	}
}
