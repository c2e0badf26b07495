/*
 * Connectivity callback that asks its NetworkProvider to recompute network state whenever a
 * network appears, changes capabilities or is lost.
 */
package app.metrics;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

final class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
    final NetworkProvider owner;

    @Override
    public final void onAvailable(Network network) {
        // The specific Network is ignored. All three callbacks make the same refresh call with
        // null as the second argument.
        NetworkProvider.refreshNetworkState(this.owner, null);
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        NetworkProvider.refreshNetworkState(this.owner, null);
    }

    @Override
    public final void onLost(Network network) {
        NetworkProvider.refreshNetworkState(this.owner, null);
    }

    NetworkChangeCallback(NetworkProvider provider) {
        this.owner = provider;
    }
}
