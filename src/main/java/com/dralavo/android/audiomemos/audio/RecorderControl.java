/*
 * Declares the suspend and resume calls AudioRecorder implements to interrupt a capture and later
 * restore it.
 */
package com.dralavo.android.audiomemos.audio;

public interface RecorderControl {
    void resume();
    void suspend(boolean aborted);
}
