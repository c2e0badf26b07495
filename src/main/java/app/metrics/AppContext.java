/*
 * LifecycleManager.update sets this static holder; getContext returns null until that first
 * update.
 */
package app.metrics;

import android.content.Context;

/**
 * The app context the agent was started with.
 */
abstract class AppContext {
    static Context context;

    static Context getContext() {
        return context;
    }
}
