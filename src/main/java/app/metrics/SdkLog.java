/*
 * Static hooks for internal SDK logging. logError forwards an error, with an empty alias map, to
 * the analytics error reporter, but only once the application state is initialized. flush resets
 * event names, and the other hooks do no work.
 */
package app.metrics;

import android.util.Log;

import java.util.Collections;
import java.util.Map;

public abstract class SdkLog {
    public SdkLog() {
    }

    public static synchronized void reset() {
    }

    public static void logError(String error, String message, Throwable throwable) {
        Map<String, String> aliases = Collections.emptyMap();
        // Before initialization the error is dropped without any log output.
        if (ApplicationState.isInitialized()) {
            app.flags.AnalyticsSdk.reportError(error, message, throwable, aliases);
            AgentLog.logForced(Log.INFO, "SDKLogManager", "Log SDK internal errors. " + message + "SDKLogManager");
        }
    }

    public static synchronized void flush() {
        EventName.reset();
    }

    public static void pause() {}

    public static synchronized void release() {
    }

    public static void stop() {
    }

    public static void clear() {
        Collections.emptyMap();
    }
}
