/*
 * Collects three settings through chainable setters and applies them in build. Logging is enabled
 * first, crash reporting is set up next, and the agent is started last with the buffer flags.
 * Options that are never set stay false or zero.
 */
package app.flags;

import android.content.Context;

import app.metrics.AgentLog;
import app.metrics.ApplicationState;
import app.metrics.CrashHandler;

/**
 * Settings of the analytics agent; build starts it.
 */
public final class AnalyticsConfigBuilder {
    private boolean logEnabled;
    private boolean crashReporting;
    private int bufferFlags;

    public AnalyticsConfigBuilder withLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    public AnalyticsConfigBuilder withCrashReporting(boolean crashReporting) {
        this.crashReporting = crashReporting;
        return this;
    }

    public AnalyticsConfigBuilder withBufferFlags(int bufferFlags) {
        this.bufferFlags = bufferFlags;
        return this;
    }

    public void build(Context context, String apiKey) {
        if (this.logEnabled) {
            AgentLog.enable();
        }
        if (this.crashReporting) {
            // Only the side effect of creating the instance is needed; the returned handler is
            // dropped.
            CrashHandler.getInstance();
        }
        // Every build call reaches start. ApplicationState keeps the first context and apiKey, and
        // later calls only queue a new task with these flags.
        ApplicationState.start(context, apiKey, this.bufferFlags);
    }
}
