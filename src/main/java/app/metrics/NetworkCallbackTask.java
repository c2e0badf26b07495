/*
 * Task that registers the provider's network callback with the connectivity manager, using a
 * request built from a default builder.
 */
package app.metrics;

import android.net.ConnectivityManager;
import android.net.NetworkRequest;

final class NetworkCallbackTask extends ExecutableTask {
    final NetworkProvider owner;

    NetworkCallbackTask(NetworkProvider provider) {
        this.owner = provider;
    }

    @Override
    public final void run() {
        NetworkRequest request = (new NetworkRequest.Builder()).build();
        ConnectivityManager manager = NetworkProvider.getConnectivityManager();
        manager.registerNetworkCallback(request, this.owner.getNetworkCallback());
    }
}
