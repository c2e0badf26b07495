/*
 * Contract that every queued frame meets, exposing its type, identity, ordering data and JSON
 * payload.
 */
package app.metrics;

public interface Frame {
    FrameType getType();

    String getTag();

    long getTimestamp();

    byte getPriority();

    boolean isFlushable();

    JsonPayload getPayload();

    long getSequence();
}
