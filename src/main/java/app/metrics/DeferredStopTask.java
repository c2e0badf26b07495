/*
 * Task that cancels the owner's pending work first and then calls its stop method, in that order.
 */
package app.metrics;

public final class DeferredStopTask extends ExecutableTask {
    final DeferredOwner query;

    @Override
    public final void run() {
        DeferredOwner.cancelPending(this.query);
        this.query.stop();
    }

    public DeferredStopTask(DeferredOwner deferredOwner) {
        this.query = deferredOwner;
    }
}
