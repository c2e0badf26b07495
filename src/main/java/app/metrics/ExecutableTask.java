/*
 * Tasks run asynchronously by default; a subclass returns true from isSynchronous to change that.
 */
package app.metrics;

/**
 * A unit of the agent's work, run by its queues and executors.
 */
public abstract class ExecutableTask implements Runnable {

    /**
     * A synchronous task runs on the thread that dispatches it.
     */
    boolean isSynchronous() {
        return false;
    }
}
