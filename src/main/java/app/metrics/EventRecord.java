/*
 * Holds one logged event and adds its fields to the FrameBase JSON. The params and the flags are
 * merged into a private map at construction.
 */
package app.metrics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Payload of an ANALYTICS_EVENT frame: the event's name, number, source and params.
 */
final class EventRecord extends FrameBase {
    final String name;
    final int id;
    final EventSource source;
    final Map params = new HashMap();

    EventRecord(String name, int id, EventSource source, Map params, Map flags, List list, boolean isStandardEvent, boolean isTimedEvent, String locationSource, long latitude, long longitude) {
        this.name = name;
        this.id = id;
        this.source = source;
        // Copied, so later changes to the caller's map do not reach the record. params must not be
        // null, because putAll would throw.
        this.params.putAll(params);
        // The flags, e.g. the exceeded-limit count, are sent among the params.
        if (flags != null) {
            // Added after params, so a flag replaces a param with the same key: params {a=1} with
            // flags {a=2} give a=2.
            this.params.putAll(flags);
        }
    }

    EventRecord(String name, int id, EventSource source, Map params, Map flags, boolean isStandardEvent, boolean isTimedEvent, String timestamp, long endTime, long currentTime, long duration) {
        // Delegates with no list, no location source and zero coordinates.
        this(name, id, source, params, flags, null, isStandardEvent, isTimedEvent, null, 0, 0);
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("fl.event.name", this.name);
        json.put("fl.event.id", this.id);
        json.put("fl.event.source", this.source.name());
        json.put("fl.event.params", new JSONObject(this.params));
        return json;
    }
}
