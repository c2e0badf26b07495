package app.metrics;

final class BufferModule extends Module {
    @Override
    protected final void onFrame(Frame frame) {
        // Frames are not handled inline; each goes to processFrame through a queued task.
        submitTask(new BufferFlushTask(this, frame));
    }

    BufferModule(ModuleHost moduleHost) {
        super("BufferModule", moduleHost);
    }
}
