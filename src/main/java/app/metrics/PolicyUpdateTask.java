/*
 * Queued task that, when run, hands its one frame to the module's listener on the thread that runs
 * it.
 */
package app.metrics;

/**
 * Hands an update frame straight to the PolicyModule's listener; updates skip the policies.
 */
final class PolicyUpdateTask extends ExecutableTask {
    final PolicyModule owner;
    final Frame frame;

    PolicyUpdateTask(PolicyModule module, Frame frame) {
        this.owner = module;
        this.frame = frame;
    }

    @Override
    public final void run() {
        this.owner.listener.dispatch(this.frame);
    }
}
