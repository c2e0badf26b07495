package app.metrics;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the app context for the agent's providers.
 */
final class LifecycleManager {
    private static final LifecycleManager instance = new LifecycleManager();

    static LifecycleManager getInstance() {
        return instance;
    }

    final void update(Context context, Activity activity) {
        AppContext.context = context.getApplicationContext();
    }
}
