/*
 * Broadcast receiver that ignores the intent's contents and queues one TimeZoneUpdateTask per
 * sink; the zone itself is read later, when each task runs.
 */
package app.metrics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sends the new time zone to the provider's sinks when it changes.
 */
final class TimeZoneReceiver extends BroadcastReceiver {
    private final TimeZoneProvider owner;

    TimeZoneReceiver(TimeZoneProvider provider) {
        this.owner = provider;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        for (DataSink sink : this.owner.sinks) {
            this.owner.enqueue(new TimeZoneUpdateTask(this.owner, sink));
        }
    }
}
