/*
 * Contract for objects that render themselves as a JSON object and may throw JSONException.
 */
package app.metrics;

import org.json.JSONException;
import org.json.JSONObject;

public interface JsonPayload {
    JSONObject toJson() throws JSONException;
}
