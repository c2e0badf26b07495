/*
 * Static entry points for the app. Each method forwards at once to an agent class in app.metrics,
 * and errors are sent as frames through the streaming manager.
 */
package app.flags;

import android.content.Context;

import app.metrics.AnalyticsError;
import app.metrics.AnalyticsEvent;
import app.metrics.EventSource;
import app.metrics.FlushFrameEvent;
import app.metrics.FlushReason;
import app.metrics.SessionController;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's side of the analytics agent in app.metrics: events and errors become frames that the
 * agent writes to its file and streams.
 */
public abstract class AnalyticsSdk {

    public static void logEvent(String event) {
        // A new empty map on each call stands for "no params".
        logEventWithParams(event, new HashMap());
    }

    public static void logEventWithParams(String event, Map params) {
        // Tagged CUSTOM so the event can be told apart from the agent's own SDK_LOG events; the
        // remaining arguments are fixed defaults.
        AnalyticsEvent.logEvent(event, EventSource.CUSTOM, params, false, false, null, 0, 0);
    }

    public static void dispatchPending(Context context) {
        // Posts a flush frame with the force-flush reason, which ends the current agent file.
        FlushFrameEvent.post(FlushReason.REASON_FORCE_FLUSH);
    }

    public static void startSession(Context context) {
        SessionController.getInstance().start(context);
    }

    public static void reportError(String error, String message, Throwable throwable, Map params) {
        AnalyticsError.report(error, message, throwable, params);
    }
}
