/*
 * Declares a source of per-channel peak and RMS level arrays, with a channel count, a metering
 * flag and untyped listener registration.
 */
package com.dralavo.android.audiomemos.audio;

/**
 * removeLevelListener and addLevelListener take plain Objects, so argument types are not checked at
 * compile time.
 */
public interface LevelSource {
    public void removeLevelListener(Object listener);
    public boolean isMetering();
    public void addLevelListener(Object listener);
    public int getChannelCount();
    public float[] getPeakLevels();
    public float[] getRmsLevels();
}
