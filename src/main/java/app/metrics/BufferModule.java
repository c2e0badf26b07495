/*
 * Module that queues a BufferFlushTask for each frame it receives instead of processing the frame
 * inline.
 */
package app.metrics;

final class BufferModule extends Module {
    @Override
    protected final void onFrame(Frame frame) {
        enqueue(new BufferFlushTask(this, frame));
    }

    BufferModule(FrameDispatcher moduleHost) {
        super("BufferModule", moduleHost);
    }
}
