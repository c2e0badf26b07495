/*
 * Executor wrapper that records each submitted task under a caller key before handing it to a
 * thread pool whose threads are named after the constructor's name. Tasks are recorded twice: in a
 * per-key list held by the task tracker, and in a reverse map from task to key. remove looks up a
 * task's key and drops the task from both records. The pool and its rejection handler both receive
 * this object. All record updates are synchronized on this instance.
 */
package app.metrics;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class TrackedExecutor {
    private final TaskTracker tracker = new TaskTracker();
    private final HashMap keysByTask = new HashMap();
    final HashMap tasksByKey = new HashMap();
    private final ThreadPoolExecutor executor;

    public TrackedExecutor(String name, TimeUnit timeUnit, BlockingQueue taskQueue) {
        this.executor = new TrackedThreadPool(this, timeUnit, taskQueue);
        this.executor.setRejectedExecutionHandler(new RejectedTaskHandler(this));
        this.executor.setThreadFactory(new NamedThreadFactory(name));
    }

    // Unwraps a wrapped runnable; returns null for runnables that are not tracked tasks.
    static ExecutableTask toTask(Runnable runnable) {
        if (runnable instanceof WrappedTask) {
            runnable = ((WrappedTask) runnable).getTask();
        } else if (!(runnable instanceof ExecutableTask)) {
            AgentLog.logForced(Log.ERROR, "TrackedThreadPoolExecutor", "Unknown runnable class: " + runnable.getClass().getName());
            return null;
        }
        return (ExecutableTask) runnable;
    }

    private synchronized void removeTask(Object key, ExecutableTask task) {
        if (key != null) {
            List<ExecutableTask> thisList = this.tracker.listFor(key, false);
            if (thisList != null) {
                thisList.remove(task);
                // An emptied list is removed, so keys with no tasks left do not linger in the
                // tracker.
                if (thisList.size() == 0) {
                    this.tracker.listsByKey.remove(key);
                }
            }
        }

        // This runs even when the key is null, so removing a task that was never recorded changes
        // nothing.
        this.keysByTask.remove(task);
    }

    private synchronized void addTask(Object key, ExecutableTask task) {
        this.tracker.track(key, task);
        this.keysByTask.put(task, key);
    }

    final synchronized void remove(ExecutableTask task) {
        Object key = this.keysByTask.get(task);
        this.removeTask(key, task);
    }

    public final synchronized void submit(Object key, ExecutableTask task) {
        // A null key means the task is neither recorded nor run.
        if (key == null) {
            return;
        }
        // Recording comes before submit, so the records already exist when the pool or its
        // rejection handler, both given this executor, handle the task.
        addTask(key, task);
        this.executor.submit(task);
    }
}
