/*
 * Completion callback for a written flush frame. It closes the current file in the flushing state,
 * then sets the writer to idle and starts a new file.
 */
package app.metrics;

final class FlushCallback implements PolicyCallback {
    final FileWriterTask owner;

    FlushCallback(FileWriterTask task) {
        this.owner = task;
    }

    @Override
    public final void onComplete() {
        this.owner.owner.state = WriterState.FLUSHING;
        this.owner.owner.finishFile();
        this.owner.owner.state = WriterState.IDLE;
        this.owner.owner.startFile();
    }
}
