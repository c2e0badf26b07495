/*
 * The NotificationEvent itself serves as the frame's JSON payload, and the type is fixed to
 * API_KEY.
 */
package app.metrics;

/**
 * Frame of type API_KEY that wraps the key a NotificationEvent carries.
 */
public final class ApiKeyFrame extends EventBase {
    public ApiKeyFrame(NotificationEvent notificationEvent) {
        super(notificationEvent);
    }

    @Override
    public final FrameType getType() {
        return FrameType.API_KEY;
    }
}
