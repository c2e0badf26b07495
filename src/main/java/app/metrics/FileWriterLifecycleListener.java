/*
 * The cast assumes only LifecycleEvents reach this sink. Each event is then handled by a
 * LifecycleRunnable on the agent executor.
 */
package app.metrics;

/**
 * Forwards lifecycle events onto the owner's queue instead of handling them on the caller's
 * thread.
 */
final class FileWriterLifecycleListener implements DataSink {
    final FileWriter owner;

    FileWriterLifecycleListener(FileWriter writer) {
        this.owner = writer;
    }

    @Override
    public final void onEvent(Object event) {
        LifecycleEvent lifecycleEvent = (LifecycleEvent)event;
        this.owner.post(new LifecycleRunnable(this, lifecycleEvent));
    }
}
