/*
 * Frames pass only when each policy, asked in a fixed order, allows them.
 */
package app.metrics;

/**
 * Checks each frame against the session policies and hands the frames they allow to the listener.
 */
final class PolicyRecorder implements PolicyHandler {
    private final FrameDispatcher listener;
    private final SessionPolicy[] policies = {new SessionParamsPolicy(), new UserPropertyPolicy()};

    PolicyRecorder(FrameDispatcher listener) {
        this.listener = listener;
    }

    @Override
    public final void handle(Frame frame) {
        for (SessionPolicy policy : this.policies) {
            // Stops at the first refusal, so a frame refused by SessionParamsPolicy is never shown
            // to UserPropertyPolicy.
            if (policy.check(frame) != SessionPolicy.ALLOWED) {
                return;
            }
        }
        this.listener.dispatch(frame);
    }
}
