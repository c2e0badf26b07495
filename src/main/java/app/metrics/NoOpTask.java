package app.metrics;

final class NoOpTask extends ExecutableTask {
    final BlockTracker owner;
    final Completion payload;

    /**
     * Does nothing; the stored fields are not read here.
     */
    @Override
    public final void run() {
    }

    NoOpTask(BlockTracker blockTracker, Completion completion) {
        this.owner = blockTracker;
        this.payload = completion;
    }
}
