/*
 * Broadcast receiver that ignores the intent's contents and, on every broadcast, asks its
 * NetworkProvider to refresh network state.
 */
package app.metrics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenReceiver extends BroadcastReceiver {
    final NetworkProvider owner;

    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkProvider.refreshNetworkState(this.owner, null);
    }

    ScreenReceiver(NetworkProvider provider) {
        this.owner = provider;
    }
}
