/*
 * Manages audio focus with AudioFocusRequest objects built from media/speech attributes, on top of
 * the focus state kept by AudioFocusManager. requestFocus keeps the held request when focus is
 * already held and its pause-when-ducked flag matches isPaused(). Otherwise it abandons that
 * request and builds a new one that accepts delayed gain and reports changes to this object.
 * abandonFocus clears the request and sets NoFocusNoDuck only when the system grants the abandon.
 */
package com.dralavo.android.audiomemos.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;

class AudioAttributesHelper extends AudioFocusManager {

	protected AudioAttributes audioAttributes;
	protected AudioFocusRequest focusRequest;

	public static AudioAttributes getAudioAttributes() {
		return new AudioAttributes.Builder()
			.setUsage(AudioAttributes.USAGE_MEDIA)
			.setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
			.build();
	}

	protected AudioAttributesHelper(final Context context) {
		super(context);

		this.audioAttributes = getAudioAttributes();
	}

	@Override
	protected boolean abandonFocus() {
		// With no request held there is nothing to give up, so this counts as success.
		if (this.focusRequest == null)
			return true;

		final int res = this.audioManager.abandonAudioFocusRequest(this.focusRequest);
		if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			this.focusRequest = null;
			this.setFocusState(AudioFocus.NoFocusNoDuck);
			return true;
		}

		return false;
	}

	@Override
	protected boolean requestFocus() {
		if (this.focusRequest != null) {
			if (this.getFocusState() == AudioFocus.Focused) {
				// The pause-when-ducked flag is fixed when the request is built, so a change in
				// isPaused() forces a new request.
				if (this.focusRequest.willPauseWhenDucked() == this.isPaused()) {
					return true;
				}
			}
			this.abandonFocus();
		}

		this.focusRequest = AudioFocusRequestFactory.createBuilder(AudioManager.AUDIOFOCUS_GAIN)
			.setAudioAttributes(this.audioAttributes)
			.setWillPauseWhenDucked(this.isPaused())
			.setAcceptsDelayedFocusGain(true)
			.setOnAudioFocusChangeListener(this)
			.build();

		final int res = this.audioManager.requestAudioFocus(this.focusRequest);
		if (res == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			// Any other result, including a delayed grant, leaves the focus state unchanged and
			// returns false.
			return this.setFocusState(AudioFocus.Focused);
		}

		return false;
	}

}
