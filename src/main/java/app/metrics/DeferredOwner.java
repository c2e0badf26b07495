/*
 * cancelPending cancels with false, so work that is already running finishes. stop only sets the
 * flag, and it is up to the owner to check it.
 */
package app.metrics;

import java.util.concurrent.Future;

/**
 * A query whose work is deferred until it is stopped.
 */
final class DeferredOwner {
    Future<?> pending;
    boolean stopped;

    static void cancelPending(DeferredOwner owner) {
        if (owner.pending != null) {
            owner.pending.cancel(false);
        }
    }

    final void stop() {
        this.stopped = true;
    }
}
