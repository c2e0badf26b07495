/*
 * Three playback states; AudioEngine starts in Stopped.
 */
package com.dralavo.android.audiomemos.audio;

public enum PlayerState {
    Started,
    Paused,
    Stopped
}
