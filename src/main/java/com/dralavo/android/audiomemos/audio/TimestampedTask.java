package com.dralavo.android.audiomemos.audio;

import java.util.TimerTask;

/**
 * Wraps a task and records the run time on the engine before delegating.
 */
class TimestampedTask extends TimerTask {
    final AudioEngine engine;
    final TimerTask task;

    TimestampedTask(AudioEngine engine, TimerTask task) {
        this.engine = engine;
        this.task = task;
    }

    @Override
    public void run() {
        // Stamped before running, so InactivityTimeoutTask counts the run even if the task throws.
        engine.lastPeriodTime = System.currentTimeMillis();
        try {
            task.run();
        }
        catch (Exception e) {
            // Caught so that one failing task does not end the Timer thread and cancel every other
            // scheduled task.
            e.printStackTrace();
        }
    }
}
