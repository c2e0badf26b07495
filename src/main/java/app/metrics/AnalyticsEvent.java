/*
 * Builds analytics event frames for the streaming pipeline. logEvent caps the parameter map,
 * cleans the name, stamps a process-wide sequence number and sends the frame at once.
 * createCustomEvent only builds a frame from caller-supplied values and leaves sending it to the
 * caller.
 */
package app.metrics;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import app.flags.EventResult;

public final class AnalyticsEvent extends EventBase {
    /**
     * Shared by every logEvent call; incrementAndGet keeps the numbers unique across threads, and
     * the first event gets 1.
     */
    private static final AtomicInteger sequence = new AtomicInteger(0);

    @Override
    public final FrameType getType() {
        return FrameType.ANALYTICS_EVENT;
    }

    private AnalyticsEvent(JsonPayload eventData) {
        super(eventData);
    }

    public static EventResult logEvent(String eventName, EventSource source, Map params, boolean isStandardEvent, boolean isTimedEvent, String locationSource, long latitude, long longitude) {
        Map exceededParams = null;
        // More than 10 entries empties the caller's own map and records only the count. For
        // example, 12 entries leave params empty and exceededParams holding "12", while exactly 10
        // pass through unchanged.
        if (params.size() > 10) {
            exceededParams = new HashMap();
            exceededParams.put("fl.parameter.limit.exceeded", String.valueOf(params.size()));
            params.clear();
        }
        String sanitizedName = NameSanitizer.sanitize(eventName);
        int seq = sequence.incrementAndGet();
        AnalyticsEvent event = new AnalyticsEvent(new EventRecord(sanitizedName, seq, source, params, exceededParams, new ArrayList<>(), isStandardEvent, isTimedEvent, locationSource, latitude, longitude));
        StreamingManager.getInstance().sendFrame(event);
        return EventResult.kFlurryEventRecorded;
    }

    public static AnalyticsEvent createCustomEvent(String eventName, int sequenceNum, Map params, Map flags, String timestamp, long endTime, long duration) {
        // The time comes from elapsedRealtime, which counts milliseconds since boot. The sequence
        // number is taken from the caller, so the shared counter is not touched.
        long currentTime = SystemClock.elapsedRealtime();
        EventRecord eventRecord = new EventRecord(eventName, sequenceNum, EventSource.CUSTOM, params, flags, true, false, timestamp, endTime, currentTime, duration);
        return new AnalyticsEvent(eventRecord);
    }
}
