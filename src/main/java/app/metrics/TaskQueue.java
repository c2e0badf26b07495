/*
 * Named task queues forming a chain: enqueue passes a task up through parents via dispatch until a
 * queue that overrides dispatch takes it, such as the single-thread AGENT queue.
 */
package app.metrics;

import android.util.Log;

import java.util.concurrent.Executors;

/**
 * A named queue of the agent's tasks. A queue with a parent hands its tasks to the parent.
 */
public abstract class TaskQueue {
    /**
     * The agent's own queue: one thread runs its tasks in order.
     */
    static final ExecutorQueue AGENT = new ExecutorQueue(Executors.newSingleThreadExecutor(new NamedThreadFactory("Agent")), "Agent");

    final String name;
    private final TaskQueue parent;

    protected TaskQueue(String name, TaskQueue parent) {
        this.name = name;
        this.parent = parent;
    }

    public final void enqueue(ExecutableTask task) {
        if (!dispatch(task)) {
            // A task that no queue accepts is logged and dropped, not retried.
            AgentLog.logForced(Log.ERROR, this.name, "Task not run: " + task);
        }
    }

    protected boolean dispatch(ExecutableTask task) {
        return this.parent.dispatch(task);
    }
}
