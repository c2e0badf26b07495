/*
 * Timer task that writes the pending frames, posts a force-flush event and clears the flag if a
 * frame set it, then checks whether the file should rotate.
 */
package app.metrics;

import java.util.TimerTask;

final class FlushTimerTask extends TimerTask {
    final FileWriter owner;

    private FlushTimerTask(FileWriter writer) {
        this.owner = writer;
    }

    @Override
    public final void run() {
        this.owner.writePending();
        if (this.owner.forceFlush) {
            FlushFrameEvent.post(FlushReason.REASON_FORCE_FLUSH);
            this.owner.forceFlush = false;
        }

        this.owner.checkRotation();
    }

    FlushTimerTask(FileWriter writer, byte marker) {
        this(writer);
    }
}
