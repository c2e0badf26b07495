/*
 * onReceive only enqueues one LocaleUpdateTask per sink on the provider's queue, so the broadcast
 * thread does no locale work itself.
 */
package app.metrics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Sends the new locale to the provider's sinks when it changes.
 */
final class LocaleReceiver extends BroadcastReceiver {
    private final LocaleProvider owner;

    LocaleReceiver(LocaleProvider provider) {
        this.owner = provider;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        for (DataSink sink : this.owner.sinks) {
            this.owner.enqueue(new LocaleUpdateTask(this.owner, sink));
        }
    }
}
