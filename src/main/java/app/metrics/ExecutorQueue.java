/*
 * Task queue that runs a synchronous task inline on the calling thread and hands any other task to
 * the supplied Executor.
 */
package app.metrics;

import java.util.Timer;
import java.util.concurrent.Executor;

public final class ExecutorQueue extends TaskQueue {
    /**
     * Daemon timer thread, so it does not keep the process alive.
     */
    private static Timer globalTimer = new Timer("ExecutorQueue Global Timer", true);
    Executor executor;

    public ExecutorQueue(Executor executor, String name) {
        super(name, null);
        this.executor = executor;
    }

    @Override
    protected final synchronized boolean dispatch(ExecutableTask queueItem) {
        try {
            if (queueItem.isSynchronous()) {
                queueItem.run();
            } else {
                this.executor.execute(queueItem);
            }
        } catch (Throwable unused) {
            return false;
        }
        return true;
    }
}
