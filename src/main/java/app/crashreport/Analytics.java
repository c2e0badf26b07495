/*
 * Sends events to AnalyticsSdk only while two static flags are both set: enabled, switched by
 * setEnabled, and initialized, set once initialize has built the SDK configuration. Callers must
 * call setEnabled(true) and then initialize; before that, every log and dispatch call is silently
 * dropped.
 */
package app.crashreport;

import android.content.Context;

import app.flags.AnalyticsConfigBuilder;
import app.flags.AnalyticsSdk;
import app.flags.BufferFlags;

import java.util.HashMap;
import java.util.Map;

public abstract class Analytics {

    /**
     * Starts false, so every call does nothing until setEnabled(true).
     */
    private static boolean enabled;

    /**
     * Prevents multiple initialization
     */
    private static boolean initialized;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void logEvent(String event) {
        if (isEnabled() && initialized) {
            AnalyticsSdk.logEvent(event);
        }
    }

    public static void logEventWithParam(String event, String key, String value) {
        Map<String, String> params = new HashMap<>();
        params.put(key, value);
        logEventWithParams(event, params);
    }

    public static void logEventWithParams(String event, Map params) {
        if (isEnabled() && initialized) {
            AnalyticsSdk.logEventWithParams(event, params);
        }
    }

    public static void dispatchPending(Context context) {
        if (isEnabled() && initialized) {
            AnalyticsSdk.dispatchPending(context);
        }
    }

    /**
     * The configuration is built only on the first enabled call, but a session starts on every
     * enabled call. initialized is set only after build returns, so a build that throws leaves it
     * false.
     */
    public static void initialize(Context context, String apiKey) {
        if (isEnabled()) {
            if (!initialized) {
                int bufferFlags = BufferFlags.ALL;
                new AnalyticsConfigBuilder()
                        .withLogEnabled(true)
                        .withCrashReporting(true)
                        .withBufferFlags(bufferFlags)
                        .build(context, apiKey);

                initialized = true;
            }

            AnalyticsSdk.startSession(context);
        }
    }

    public static void setEnabled(boolean enabled) {
        Analytics.enabled = enabled;
    }
}
