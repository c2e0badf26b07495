/*
 * Enumerates the two modes, Player and Recorder.
 */
package com.dralavo.android.audiomemos.audio;

public enum AudioMode {
    Player,
    Recorder
}
