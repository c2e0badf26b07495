/*
 * Appends frames to one agent file: open starts the append stream, write picks a locked task, with
 * or without a callback, and runs it on the spot, dispatchFrame encodes one frame and appends it,
 * and close ends the stream.
 */
package app.metrics;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;

/**
 * The file writer's sink: frames go into the open agent file as length-prefixed JSON blocks, one at
 * a time under the lock.
 */
final class PolicyGuard {
    /**
     * Static, so every PolicyGuard writes to the same stream; null means no file is open.
     */
    private static OutputStream output;

    final ReentrantLock lock = new ReentrantLock();

    /**
     * True while an agent file is open.
     */
    static boolean isFileOpen() {
        return output != null;
    }

    final void write(Frame frame, PolicyCallback callback) {
        // Runs on the caller's thread, so frames reach the file in the order they are written.
        ExecutableTask task = callback == null ? new PolicyLockedTask(this, frame) : new PolicyCallbackTask(this, frame, callback);
        task.run();
    }

    final void open(File file) throws IOException {
        // Opens in append mode, so frames add to an existing file instead of replacing it.
        output = new FileOutputStream(file, true);
    }

    final void close() {
        try {
            output.close();
        } catch (IOException e) {
            AgentLog.logForced(Log.ERROR, "PolicyGuard", "File not closed: " + e);
        }
        // Cleared even when close failed, so isFileOpen reports false afterwards.
        output = null;
    }

    static void dispatchFrame(PolicyGuard guard, Frame frame) {
        try {
            ByteBlock block = new ByteBlock((byte) 0);
            block.bytes = EventBase.toBytes(frame);
            new LengthPrefixedCodec(2).write(output, block);
            if (frame.getType() == FrameType.ANALYTICS_EVENT) {
                // Only analytics events raise the counter, and only after their block was written
                // without error.
                CounterFrames.eventCount++;
            }
        } catch (IOException | JSONException e) {
            // A failed frame is logged and dropped; no exception reaches the caller and no retry
            // follows.
            AgentLog.logForced(Log.ERROR, "PolicyGuard", "Frame not written: " + e);
        }
    }
}
