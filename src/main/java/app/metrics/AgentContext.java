package app.metrics;

import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * The network provider: network callbacks, screen broadcasts and signal changes make it send the
 * current network to its sinks.
 */
final class AgentContext extends DataProvider {
    private final ConnectivityManager.NetworkCallback networkCallback = new NetworkChangeCallback(this);
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            refreshNetworkState(AgentContext.this, null);
        }
    };

    AgentContext() {
        super("NetworkProvider");
    }

    static ConnectivityManager getConnectivityManager() {
        return (ConnectivityManager) AppContext.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) AppContext.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    final ConnectivityManager.NetworkCallback getNetworkCallback() {
        return this.networkCallback;
    }

    final PhoneStateListener getPhoneStateListener() {
        return this.phoneStateListener;
    }

    /**
     * A null info sends the network as it is now.
     */
    static void refreshNetworkState(AgentContext owner, NetworkInfo info) {
        NetworkInfo current = info != null ? info : NetworkInfo.current();
        for (DataSink sink : owner.sinks) {
            sink.onEvent(current);
        }
    }
}
