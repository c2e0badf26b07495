/*
 * Frame payload that carries an event count and a set-complete flag. toJson adds both under fixed
 * keys to the JSON built by the base class.
 */
package app.metrics;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventCountFrame extends FrameBase {
    public final int eventCount;
    public final boolean setComplete;

    public EventCountFrame(int eventCount, boolean setComplete) {
        this.eventCount = eventCount;
        this.setComplete = setComplete;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        json.put("fl.event.count", this.eventCount);
        json.put("fl.event.set.complete", this.setComplete);
        return json;
    }
}
