/*
 * All three FrameDispatcher calls go to the module's host field, which is read on every call, so a
 * host assigned after construction is still used.
 */
package app.metrics;

/**
 * Hands what the PolicyModule's handlers pass on to the module's host.
 */
final class DefaultPolicyListener implements FrameDispatcher {
    private final PolicyModule owner;

    DefaultPolicyListener(PolicyModule module) {
        this.owner = module;
    }

    @Override
    public final void post(Runnable runnable) {
        this.owner.host.post(runnable);
    }

    @Override
    public final void dispatch(Frame frame) {
        this.owner.host.dispatch(frame);
    }

    @Override
    public final void dispatchNow(Frame frame) {
        this.owner.host.dispatchNow(frame);
    }
}
