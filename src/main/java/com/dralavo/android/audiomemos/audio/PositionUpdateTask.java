/*
 * Timer task bound to one AudioEngine; every run makes that engine notify its listeners with code
 * 4.
 */
package com.dralavo.android.audiomemos.audio;

import java.util.TimerTask;

/**
 * Posts notification 4 to the engine's listeners.
 */
class PositionUpdateTask extends TimerTask {
    /**
     * Engine whose listeners are notified, fixed at construction.
     */
    final AudioEngine engine;

    PositionUpdateTask(AudioEngine engine) {
        this.engine = engine;
    }

    @Override
    public void run() {
        // Runs on the Timer thread, so listeners are called off the main thread.
        engine.notifyListeners(4);
    }
}
