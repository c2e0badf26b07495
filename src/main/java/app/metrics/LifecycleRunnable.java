/*
 * Runs on the agent executor, and every state other than APP_BACKGROUND is ignored.
 */
package app.metrics;

/**
 * Handles a lifecycle event on the file writer's queue: going to the background asks for a flush.
 */
final class LifecycleRunnable implements Runnable {
    private final FileWriterLifecycleListener owner;
    private final LifecycleEvent event;

    LifecycleRunnable(FileWriterLifecycleListener listener, LifecycleEvent event) {
        this.owner = listener;
        this.event = event;
    }

    @Override
    public final void run() {
        if (this.event.state == LifecycleEvent.State.APP_BACKGROUND) {
            // Only raises the flag; nothing is written to the file here.
            this.owner.owner.forceFlush = true;
        }
    }
}
