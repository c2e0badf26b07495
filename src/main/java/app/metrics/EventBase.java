/*
 * Every frame gets its timestamp and a process-wide sequence number from field initializers when
 * it is constructed. toBytes then serializes any Frame as one UTF-8 JSON object holding its type
 * name, time, sequence and payload.
 */
package app.metrics;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the agent's frames: a JSON payload, stamped with the time and a sequence number when it
 * is made.
 */
public abstract class EventBase implements Frame {
    /**
     * Shared by all frame types, so numbers are unique across types; incrementAndGet makes the
     * first frame number 1.
     */
    private static final AtomicLong sequence = new AtomicLong();

    private final JsonPayload payload;
    private final long timestamp = System.currentTimeMillis();
    private final long sequenceNum = sequence.incrementAndGet();

    protected EventBase(JsonPayload payload) {
        this.payload = payload;
    }

    @Override
    public String getTag() {
        // For example, if the seventh frame created is an API_KEY frame, its tag is API_KEY#7.
        return getType() + "#" + this.sequenceNum;
    }

    @Override
    public long getTimestamp() {
        return this.timestamp;
    }

    @Override
    public byte getPriority() {
        return 0;
    }

    @Override
    public boolean isFlushable() {
        return true;
    }

    @Override
    public JsonPayload getPayload() {
        return this.payload;
    }

    @Override
    public long getSequence() {
        return this.sequenceNum;
    }

    /**
     * The frame as the agent's file and stream carry it.
     */
    static byte[] toBytes(Frame frame) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("fl.frame.type", frame.getType().name());
        json.put("fl.frame.timestamp", frame.getTimestamp());
        json.put("fl.frame.sequence", frame.getSequence());
        // The payload's JSON is built here, at serialization, not when the frame was created.
        json.put("fl.frame.data", frame.getPayload().toJson());
        return json.toString().getBytes(StandardCharsets.UTF_8);
    }
}
