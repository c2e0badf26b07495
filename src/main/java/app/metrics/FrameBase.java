/*
 * Base JSON payload for frames. Subclasses call super.toJson and add their own keys to an object
 * that already holds the version, which defaults to 1.
 */
package app.metrics;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FrameBase implements JsonPayload {
    protected int version = 1;

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("fl.frame.version", this.version);
        return jsonObject;
    }
}
