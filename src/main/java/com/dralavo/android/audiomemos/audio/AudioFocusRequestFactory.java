/*
 * Creates AudioFocusRequest builders for the focus gain passed in, adding no settings of its own.
 */
package com.dralavo.android.audiomemos.audio;

import android.media.AudioFocusRequest;

public abstract class AudioFocusRequestFactory {

	public static AudioFocusRequest.Builder createBuilder(final int focusGain) {
		return new AudioFocusRequest.Builder(focusGain);
	}
}
