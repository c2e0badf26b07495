/*
 * Turns lifecycle events into the owner's foreground flag. A start sets the flag and
 * app-background clears it. A trim-memory event clears it only at the UI-hidden level, and all
 * other states are ignored.
 */
package app.metrics;

import android.content.ComponentCallbacks2;
import android.os.BaseBundle;

final class LifecycleTracker implements DataSink {
    final LifecycleOwner owner;

    @Override
    public final void onEvent(Object event) {
        // Every event delivered here must be a LifecycleEvent; any other type throws
        // ClassCastException.
        LifecycleEvent lifecycleEvent = (LifecycleEvent) event;
        switch (lifecycleEvent.state) {
            case STARTED:
                LifecycleOwner.setForeground(this.owner, true);
                return;
            case APP_BACKGROUND:
                LifecycleOwner.setForeground(this.owner, false);
                return;
            case TRIM_MEMORY:
                BaseBundle bundle = lifecycleEvent.data;
                // The bundle and the key must both be present, since getInt returns 0 for a
                // missing key. Any other trim level leaves the flag unchanged.
                if (bundle != null && bundle.containsKey("trim_memory_level") && bundle.getInt("trim_memory_level") == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
                    LifecycleOwner.setForeground(this.owner, false);
                    return;
                }
                return;
            default:
                return;
        }
    }

    LifecycleTracker(LifecycleOwner lifecycleOwner) {
        this.owner = lifecycleOwner;
    }
}
