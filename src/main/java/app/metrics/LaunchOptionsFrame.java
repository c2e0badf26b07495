/*
 * Event frame that wraps a JSON payload and reports itself as the launch options type.
 */
package app.metrics;

public final class LaunchOptionsFrame extends EventBase {
    public LaunchOptionsFrame(JsonPayload payload) {
        super(payload);
    }

    @Override
    public final FrameType getType() {
        return FrameType.LAUNCH_OPTIONS;
    }
}
