/*
 * FutureTask that remembers the runnable it was built from, which getTask returns after the future
 * wraps it.
 */
package app.metrics;

import java.util.concurrent.FutureTask;

/**
 * The future a TrackedThreadPool makes of a task; it keeps the task.
 */
final class WrappedTask<T> extends FutureTask<T> {
    private final Runnable task;

    WrappedTask(Runnable task, T value) {
        super(task, value);
        this.task = task;
    }

    final Runnable getTask() {
        return this.task;
    }
}
