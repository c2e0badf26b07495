/*
 * A mutable carrier filled in by the sender; data is null except for TRIM_MEMORY, which carries
 * the trim level.
 */
package app.metrics;

import android.os.Bundle;

/**
 * A change in the app's lifecycle, with its data.
 */
final class LifecycleEvent {
    State state;
    Bundle data;

    enum State {
        STARTED,
        APP_BACKGROUND,
        TRIM_MEMORY
    }
}
