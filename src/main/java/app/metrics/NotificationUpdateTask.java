/*
 * Queued task that, when run, passes its fixed settings object to one sink, so the sink sees the
 * values from when the task was made.
 */
package app.metrics;

/**
 * Sends notification settings to one sink.
 */
final class NotificationUpdateTask extends ExecutableTask {
    private final DataSink sink;
    private final NotificationSettings settings;

    NotificationUpdateTask(NotificationProvider provider, DataSink sink, NotificationSettings settings) {
        this.sink = sink;
        this.settings = settings;
    }

    @Override
    public final void run() {
        this.sink.onEvent(this.settings);
    }
}
