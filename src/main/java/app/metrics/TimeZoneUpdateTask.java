/*
 * Queued task that reads the default time zone when it runs and sends its ID string, such as
 * Europe/Paris, to one sink.
 */
package app.metrics;

import java.util.TimeZone;

/**
 * Sends the id of the current time zone to one sink.
 */
final class TimeZoneUpdateTask extends ExecutableTask {
    private final DataSink sink;

    TimeZoneUpdateTask(TimeZoneProvider provider, DataSink sink) {
        this.sink = sink;
    }

    @Override
    public final void run() {
        this.sink.onEvent(TimeZone.getDefault().getID());
    }
}
