package app.metrics;

import android.net.ConnectivityManager;
import android.net.NetworkRequest;

/**
 * Registers the owner's network callback with the connectivity service when the task runs.
 */
final class NetworkCallbackTask extends ExecutableTask {
    final AgentContext owner;

    NetworkCallbackTask(AgentContext context) {
        this.owner = context;
    }

    @Override
    public final void run() {
        // An unmodified builder gives the platform's default network request.
        NetworkRequest request = (new NetworkRequest.Builder()).build();
        ConnectivityManager manager = AgentContext.getConnectivityManager();
        manager.registerNetworkCallback(request, this.owner.getNetworkCallback());
    }
}
