/*
 * Walks the targets in a shared CoordinationState queue one at a time, asking each to relinquish
 * now or later and passing itself as the runner to continue with. Runnables handed back are
 * collected in the shared list. When the queue is empty the state is marked finished and waiters
 * are signalled under its lock.
 */
package app.crashreport;

import java.util.List;

class RelinquishChain implements TaskRunner {

    final FileCoordinator root;
    final List runnables;
    final CoordinationState state;
    final int mode;

    RelinquishChain(FileCoordinator root,
                           List runnables,
                           CoordinationState coordinationState,
                           int mode) {
        this.root = root;
        this.runnables = runnables;
        this.state = coordinationState;
        this.mode = mode;
    }

    /**
     * Mode 0 selects relinquishNow; any other value selects relinquishLater.
     */
    private static void relinquish(int mode,
                                   RelinquishTarget target,
                                   TaskRunner taskRunner) {
        if (mode == 0) {
            target.relinquishNow(taskRunner);
        } else {
            target.relinquishLater(taskRunner);
        }
    }

    @Override
    public void execute(Runnable r) {
        if (r != null) {
            runnables.add(r);
        }

        // Each call advances the queue by one; the root's presenter is skipped by recursing
        // straight away.
        RelinquishTarget next = (RelinquishTarget) state.queue.next();
        if (next != null) {
            if (next == root.presenter) {
                execute(null);
            } else {
                Runnable notify = () -> relinquish(mode, next, this);

                // If the target has a handler, relinquish on its thread.
                // Otherwise use a new background thread.
                if (next.getHandler() != null) {
                    next.getHandler().post(notify);
                } else {
                    Thread relinquishThread = new Thread(notify);
                    relinquishThread.setName("FileCoordinatorRelinquish");
                    relinquishThread.start();
                }
            }
        } else {
            // Setting finished and signalling while holding the lock keeps a waiter from missing
            // the wakeup between its check and its await.
            state.lock.lock();
            state.finished = true;
            state.condition.signalAll();
            state.lock.unlock();
        }
    }

}
