/*
 * Rejection handler for a TrackedExecutor's pool: a rejected runnable that maps to an
 * ExecutableTask is dropped from tracking, and other runnables are ignored.
 */
package app.metrics;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A task the pool rejects stops being tracked.
 */
final class RejectedTaskHandler implements RejectedExecutionHandler {
    private final TrackedExecutor owner;

    RejectedTaskHandler(TrackedExecutor executor) {
        this.owner = executor;
    }

    @Override
    public final void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        ExecutableTask task = TrackedExecutor.toTask(runnable);
        if (task != null) {
            // Returns quietly, so unlike the default abort policy no RejectedExecutionException
            // reaches the submitter.
            this.owner.remove(task);
        }
    }
}
