/*
 * setForeground calls each sink immediately, on the caller's thread, with a boxed Boolean event.
 */
package app.metrics;

/**
 * The app's foreground state for the agent: its sinks hear each change.
 */
final class LifecycleOwner extends DataProvider {
    LifecycleOwner() {
        super("LifecycleOwner");
    }

    static void setForeground(LifecycleOwner owner, boolean foreground) {
        for (DataSink sink : owner.sinks) {
            sink.onEvent(foreground);
        }
    }
}
