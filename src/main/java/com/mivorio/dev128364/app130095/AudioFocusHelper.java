/*
 * Sits between AudioManager and AudioService. requestFocus and abandonFocus register this object
 * as the focus listener, and onAudioFocusChange turns AudioManager's codes into FocusState values
 * for the service.
 */
package com.mivorio.dev128364.app130095;

import android.content.Context;
import android.media.AudioManager;

/**
 * Requests and gives up audio focus for AudioService and passes focus changes back to it. The
 * kind of focus asked for is the service's getMode().
 */
final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
	private final AudioManager audioManager;
	private final AudioService service;

	AudioFocusHelper(AudioService service) {
		this.service = service;
		audioManager = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
	}

	/** True when focus was granted for the given stream type. */
	boolean requestFocus(int streamType) {
		// The service's getMode() is passed as the duration hint, such as a permanent or a
		// transient gain.
		return audioManager.requestAudioFocus(this, streamType, service.getMode()) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	boolean abandonFocus() {
		return audioManager.abandonAudioFocus(this) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Permanent and transient loss both map to NoFocusNoDuck; only a loss that permits ducking
		// maps to NoFocusCanDuck. Other codes are ignored.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				service.onFocusChanged(FocusState.Focused);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
				service.onFocusChanged(FocusState.NoFocusCanDuck);
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				service.onFocusChanged(FocusState.NoFocusNoDuck);
				break;
			default:
				break;
		}
	}
}
