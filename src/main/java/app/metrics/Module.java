/*
 * Base for frame-chain stages whose tasks go to the shared single-thread agent queue. A subclass
 * overrides onFrame to act on a frame and calls processFrame to pass it on to the host.
 */
package app.metrics;

/**
 * A stage of the agent's frame chain: it takes frames on the agent's queue and hands them on to its
 * host.
 */
abstract class Module extends TaskQueue {
    final FrameDispatcher host;

    Module(String name, FrameDispatcher host) {
        super(name, AGENT);
        this.host = host;
    }

    public PolicyResult handleMessage(Frame frame) {
        onFrame(frame);
        return PolicyResult.ALLOWED;
    }

    public void handleUpdate(Frame frame) {
        handleMessage(frame);
    }

    protected void onFrame(Frame frame) {
    }

    final void processFrame(Frame frame) {
        this.host.dispatch(frame);
    }
}
