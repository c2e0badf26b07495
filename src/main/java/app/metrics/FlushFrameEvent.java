/*
 * Flush-frame event wrapper. post builds one from a FlushReason and sends it straight to the
 * streaming singleton.
 */
package app.metrics;

public final class FlushFrameEvent extends EventBase {
    @Override
    public final FrameType getType() {
        return FrameType.FLUSH_FRAME;
    }

    private FlushFrameEvent(JsonPayload eventData) {
        super(eventData);
    }

    public static FlushFrameEvent createFlushFrame(FlushReason flushReason) {
        // The code is the enum ordinal, so the first FlushReason constant sends 0, and reordering
        // the constants changes the codes sent.
        return new FlushFrameEvent(new FlushFrameData(flushReason.ordinal(), flushReason.label));
    }

    public static void post(FlushReason flushReason) {
        FlushFrameEvent event = createFlushFrame(flushReason);
        StreamingManager.getInstance().sendFrame(event);
    }
}
