/*
 * Queued once per sink; when run, it reads the locale at that moment and hands it to that one
 * sink's onEvent.
 */
package app.metrics;

/**
 * Sends the current locale to one sink.
 */
final class LocaleUpdateTask extends ExecutableTask {
    private final DataSink sink;

    LocaleUpdateTask(LocaleProvider provider, DataSink sink) {
        this.sink = sink;
    }

    @Override
    public final void run() {
        this.sink.onEvent(LocaleProvider.getCurrentLocale());
    }
}
