/*
 * Deferred task that hands one frame to its module's processFrame when the task runs.
 */
package app.metrics;

final class BufferFlushTask extends ExecutableTask {
    final BufferModule module;
    final Frame frame;

    @Override
    public final void run() {
        module.processFrame(frame);
    }

    BufferFlushTask(BufferModule module, Frame frame) {
        this.module = module;
        this.frame = frame;
    }
}
