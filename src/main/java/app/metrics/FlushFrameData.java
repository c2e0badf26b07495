/*
 * Payload of a flush frame. It adds a numeric code and a text reason to the version key that
 * FrameBase writes.
 */
package app.metrics;

import org.json.JSONException;
import org.json.JSONObject;

public final class FlushFrameData extends FrameBase {
    public int code;
    public String reason;

    @Override
    public final JSONObject toJson() throws JSONException {
        // Starting from super keeps the version key. A null reason leaves its key out, because
        // JSONObject.put with a null value removes the key.
        JSONObject jsonObject = super.toJson();
        jsonObject.put("fl.flush.frame.code", this.code);
        jsonObject.put("fl.flush.frame.reason", this.reason);
        return jsonObject;
    }

    public FlushFrameData(int code, String reason) {
        this.code = code;
        this.reason = reason;
    }
}
