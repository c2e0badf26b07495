/*
 * report hands the error frame to the streaming manager right away. The JSON itself is built only
 * when the payload's toJson is called, and it reads the captured arguments at that moment.
 */
package app.metrics;

import java.util.Map;

import org.json.JSONObject;

/**
 * Frame of type ANALYTICS_ERROR: an error reported with its id, message, exception and params.
 */
public final class AnalyticsError extends EventBase {

    private AnalyticsError(JsonPayload payload) {
        super(payload);
    }

    @Override
    public final FrameType getType() {
        return FrameType.ANALYTICS_ERROR;
    }

    public static void report(String errorId, String message, Throwable throwable, Map params) {
        StreamingManager.getInstance().sendFrame(new AnalyticsError(() -> {
            JSONObject json = new JSONObject();
            json.put("fl.error.id", errorId);
            json.put("fl.error.message", message);
            // String.valueOf stores the text "null" for a null throwable instead of failing;
            // otherwise it stores the throwable's toString.
            json.put("fl.error.exception", String.valueOf(throwable));
            json.put("fl.error.params", new JSONObject(params));
            return json;
        }));
    }
}
