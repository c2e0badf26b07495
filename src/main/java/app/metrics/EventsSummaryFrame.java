/*
 * Event frame that wraps a JSON payload and reports itself as the events summary type.
 */
package app.metrics;

public final class EventsSummaryFrame extends EventBase {
    public EventsSummaryFrame(JsonPayload payload) {
        super(payload);
    }

    @Override
    public final FrameType getType() {
        return FrameType.EVENTS_SUMMARY;
    }
}
