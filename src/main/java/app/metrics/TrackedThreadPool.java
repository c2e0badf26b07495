/*
 * Runs tasks one at a time on a single thread, in the order its queue gives them, and has the
 * owning TrackedExecutor stop tracking each task after it runs.
 */
package app.metrics;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The one-thread pool behind a TrackedExecutor; a task stops being tracked once it has run.
 */
final class TrackedThreadPool extends ThreadPoolExecutor {
    private final TrackedExecutor owner;

    TrackedThreadPool(TrackedExecutor executor, TimeUnit timeUnit, BlockingQueue taskQueue) {
        super(1, 1, 0, timeUnit, taskQueue);
        this.owner = executor;
    }

    @Override
    protected final <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
        // Wrapping in WrappedTask keeps the original runnable reachable from the future that
        // submit creates.
        return new WrappedTask<>(runnable, value);
    }

    @Override
    protected final void afterExecute(Runnable runnable, Throwable throwable) {
        ExecutableTask task = TrackedExecutor.toTask(runnable);
        if (task != null) {
            // Also runs when the task threw; for a future the throwable is null, since FutureTask
            // keeps the exception itself.
            this.owner.remove(task);
        }
    }
}
