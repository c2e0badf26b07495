package com.dralavo.android.audiomemos.audio;

import java.util.TimerTask;

/**
 * Stops the engine when no timestamped task has run within the timeout.
 */
class InactivityTimeoutTask extends TimerTask {
    final AudioEngine engine;
    final long timeoutMillis;

    InactivityTimeoutTask(AudioEngine engine, long timeoutMillis) {
        this.engine = engine;
        this.timeoutMillis = timeoutMillis;
    }

    @Override
    public void run() {
        // Example: with a 5000 ms timeout and the last stamped run 6000 ms ago, progress is set to
        // 1 and the engine stops.
        if (System.currentTimeMillis() - engine.lastPeriodTime > timeoutMillis) {
            engine.setProgress(1);
            engine.stop();
        }
    }
}
