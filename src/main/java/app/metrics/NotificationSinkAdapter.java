/*
 * As a sink, it ignores what it receives and queues one NotificationUpdateTask per provider sink,
 * each with a settings snapshot taken at queuing time, not at run time.
 */
package app.metrics;

/**
 * Sends the provider's current settings to its sinks again on each event of its host.
 */
final class NotificationSinkAdapter implements DataSink {
    private final NotificationProvider owner;

    NotificationSinkAdapter(NotificationProvider provider) {
        this.owner = provider;
    }

    @Override
    public final void onEvent(Object event) {
        for (DataSink sink : this.owner.sinks) {
            this.owner.enqueue(new NotificationUpdateTask(this.owner, sink, new NotificationSettings(this.owner.apiKey, this.owner.enabled)));
        }
    }
}
