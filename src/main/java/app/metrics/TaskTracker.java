/*
 * Maps keys to lists of tasks; track appends, creating the list on first use.
 */
package app.metrics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The lists of tasks a TrackedExecutor holds by key.
 */
final class TaskTracker {
    final HashMap listsByKey = new HashMap();

    final List<ExecutableTask> listFor(Object key, boolean create) {
        List<ExecutableTask> list = (List<ExecutableTask>) this.listsByKey.get(key);
        // With create false an unknown key yields null; a task tracked twice appears twice.
        if (list == null && create) {
            list = new ArrayList<>();
            this.listsByKey.put(key, list);
        }
        return list;
    }

    final void track(Object key, ExecutableTask task) {
        listFor(key, true).add(task);
    }
}
