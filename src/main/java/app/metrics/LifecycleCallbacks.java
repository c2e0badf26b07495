/*
 * Callback contract for activity pause, resume and start, plus an app-start notification that
 * takes no activity.
 */
package app.metrics;

import android.app.Activity;

public interface LifecycleCallbacks {
    void onActivityPaused(Activity activity);

    void onActivityResumed(Activity activity);

    void onActivityStarted(Activity activity);

    void onAppStarted();
}
