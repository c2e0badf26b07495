/*
 * Task that holds a block owner and a wrapped task but whose run performs no work.
 */
package app.metrics;

final class NoOpTask extends ExecutableTask {
    final BlockOwner owner;
    final ExecutableTask payload;

    @Override
    public final void run() {
    }

    NoOpTask(BlockOwner blockOwner, ExecutableTask task) {
        this.owner = blockOwner;
        this.payload = task;
    }
}
