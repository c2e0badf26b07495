package com.dralavo.android.audiomemos.audio;

/**
 * Внутрішній режим
 */
public enum AudioFocus {
    /**
     * beginCapture defers recording while in this state.
     */
    NoFocusNoDuck, // we don't have audio focus, and can't duck
    NoFocusCanDuck, // we don't have focus, but can play at a low volume
    // ("ducking")
    Focused  // we have full audio focus
}
