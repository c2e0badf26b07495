/*
 * Payload that pairs a key with a list of values. toJson adds the key and a JSON array of the
 * values to the base class's JSON.
 */
package app.metrics;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchOptionsPayload extends FrameBase {
    public final String key;
    public final List values;

    public LaunchOptionsPayload(String key, List values) {
        this.key = key;
        this.values = values;
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = super.toJson();
        JSONArray array = new JSONArray();
        Iterator iterator = this.values.iterator();

        while(iterator.hasNext()) {
            // Each element is cast to String, so a list holding any other type fails here with
            // ClassCastException; the array keeps the list's order.
            String value = (String)iterator.next();
            array.put(value);
        }

        json.put("fl.launch.options.key", this.key);
        json.put("fl.launch.options.values", array);
        return json;
    }
}
