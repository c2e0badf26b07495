/*
 * A singleton that ApplicationState starts through update. On a new application context, update
 * stores it in AppContext and registers this object for activity and component callbacks. started
 * counts started activities, and only the 0-to-1 and 1-to-0 steps reach the sinks, synchronously
 * on the callback's thread. Orientation reports go to OrientationEvent, not to the sinks.
 */
package app.metrics;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The lifecycle provider: keeps the app context for the agent's providers, and sends its sinks the
 * app's start, its going to the background and memory trims; the orientation goes out at start and
 * on each configuration change.
 */
final class LifecycleManager extends DataProvider implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {
    private static final LifecycleManager instance = new LifecycleManager();

    /**
     * Guarded by this object's lock, since only the synchronized methods touch it.
     */
    private int started;

    private LifecycleManager() {
        super("LifecycleManager");
    }

    static LifecycleManager getInstance() {
        return instance;
    }

    /**
     * The first update with an app registers the callbacks; an activity context counts as started.
     */
    final synchronized void update(Context context, Activity activity) {
        // Compared by identity, so repeated updates with the same application context register
        // nothing a second time.
        if (AppContext.context != context.getApplicationContext()) {
            AppContext.context = context.getApplicationContext();
            ((Application) AppContext.context).registerActivityLifecycleCallbacks(this);
            AppContext.context.registerComponentCallbacks(this);
            // Counts 1 for an activity that has already started, so that activity's later
            // onActivityStopped brings the count to 0 and sends APP_BACKGROUND.
            this.started = context instanceof Activity ? 1 : 0;
            OrientationEvent.reportOrientation(context.getResources().getConfiguration().orientation);
        }
    }

    private void send(LifecycleEvent.State state, Bundle data) {
        LifecycleEvent event = new LifecycleEvent();
        event.state = state;
        event.data = data;
        // Sinks run on this thread, and inside the lock when send is called from the synchronized
        // callbacks.
        for (DataSink sink : this.sinks) {
            sink.onEvent(event);
        }
    }

    @Override
    public final synchronized void onActivityStarted(Activity activity) {
        // Post-increment means STARTED goes out only when the count was 0. With two activities
        // starting, 0 to 1 sends the event and 1 to 2 does not.
        if (this.started++ == 0) {
            send(LifecycleEvent.State.STARTED, null);
        }
    }

    @Override
    public final synchronized void onActivityStopped(Activity activity) {
        // Pre-decrement means APP_BACKGROUND goes out only when the last started activity stops: 2
        // to 1 sends nothing, 1 to 0 sends the event.
        if (--this.started == 0) {
            send(LifecycleEvent.State.APP_BACKGROUND, null);
        }
    }

    @Override
    public final void onTrimMemory(int level) {
        Bundle data = new Bundle();
        // The trim level travels in the bundle under this key.
        data.putInt("trim_memory_level", level);
        send(LifecycleEvent.State.TRIM_MEMORY, data);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        OrientationEvent.reportOrientation(configuration.orientation);
    }

    @Override
    public final void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public final void onActivityResumed(Activity activity) {
    }

    @Override
    public final void onActivityPaused(Activity activity) {
    }

    @Override
    public final void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public final void onActivityDestroyed(Activity activity) {
    }

    @Override
    public final void onLowMemory() {
    }
}
