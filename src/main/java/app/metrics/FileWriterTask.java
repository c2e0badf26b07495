/*
 * Task that appends one frame to its owning writer's sink. If the policy guard reports no open
 * file, it first asks the writer to create one and, on success, writes a counter frame ahead of
 * the frame. A flush frame puts the writer in the flushing state and is written with a callback
 * that later rotates the file. Analytics errors, user properties and analytics events not sourced
 * from the SDK log set the writer's force-flush flag, which the flush timer consumes.
 */
package app.metrics;

import android.util.Log;

final class FileWriterTask extends ExecutableTask {
    final FileWriter owner;
    final Frame frame;

    FileWriterTask(FileWriter writer, Frame frame) {
        this.owner = writer;
        this.frame = frame;
    }

    @Override
    public final void run() {
        if (!PolicyGuard.isFileOpen()) {
            if (this.owner.ensureFile("currentFile")) {
                AgentLog.logForced(Log.INFO, "FileWriterModule", "File created. Adding counter");
                this.owner.sink.write(CounterFrames.create(), null);
            }
            else {
                AgentLog.logForced(Log.INFO, "FileWriterModule", "File creation failed.");
            }
        }

        if (this.frame.getType().equals(FrameType.FLUSH_FRAME)) {
            this.owner.state = WriterState.FLUSHING;
            AgentLog.logForced(Log.INFO, "FileWriterModule", "Adding flush frame:" + this.frame.getTag());
            this.owner.sink.write(this.frame, new FlushCallback(this));
        }
        else {
            FrameType frameType = this.frame.getType();
            String message = "Adding frame " + frameType + ": " + this.frame.getTag();
            AgentLog.logForced(Log.INFO, "FileWriterModule", message);
            this.owner.sink.write(this.frame, null);
            if (frameType == FrameType.ANALYTICS_EVENT) {
                EventRecord record = (EventRecord)this.frame.getPayload();

                // SDK log events are left out here, so internal logging alone never forces a
                // flush.
                if (record.source != EventSource.SDK_LOG) {
                    this.owner.forceFlush = true;
                }
            }
            else if (frameType == FrameType.ANALYTICS_ERROR || frameType == FrameType.USER_PROPERTY) {
                this.owner.forceFlush = true;
            }
        }
    }
}
