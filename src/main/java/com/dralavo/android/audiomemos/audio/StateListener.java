package com.dralavo.android.audiomemos.audio;

/**
 * Callback interface for audio engine state change notifications.
 */
public interface StateListener {
    /**
     * Called when the engine state changes.
     *
     * @param engine the engine that changed state
     * @param state  the new state
     */
    void onEngineState(AudioEngine engine, int state);
}
