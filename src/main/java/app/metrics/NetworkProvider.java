/*
 * Sends the device's network to every sink. The constructor queues the network-callback setup,
 * registers for screen-on broadcasts and starts a signal thread. Signal changes, through the
 * lazily made phone listener, call refreshNetworkState, which reads the network afresh unless a
 * ready NetworkInfo is passed and gives the result to every sink. The static getters look up the
 * system services on each call.
 */
package app.metrics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * The network provider: network callbacks, the screen turning on and signal changes (heard on a
 * thread of their own) make it send the current network to its sinks.
 */
final class NetworkProvider extends DataProvider {
    private final ConnectivityManager.NetworkCallback networkCallback = new NetworkChangeCallback(this);
    private PhoneStateListener phoneStateListener;

    NetworkProvider() {
        super("NetworkProvider");
        // Enqueued, so the task runs later on the provider's queue rather than inside the
        // constructor.
        enqueue(new NetworkCallbackTask(this));
        AppContext.getContext().registerReceiver(new ScreenReceiver(this), new IntentFilter(Intent.ACTION_SCREEN_ON));
        new NamedThreadFactory("SignalListener").newThread(new SignalListenerTask(this)).start();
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

    /**
     * Made at the first call, so its callbacks come on the looper of the thread that asks for it.
     */
    final PhoneStateListener getPhoneStateListener() {
        if (this.phoneStateListener == null) {
            this.phoneStateListener = new PhoneStateListener() {
                @Override
                public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                    // Every signal change sends a freshly read network to all sinks, on the thread
                    // whose looper delivered the callback.
                    refreshNetworkState(NetworkProvider.this, null);
                }
            };
        }
        return this.phoneStateListener;
    }

    /**
     * A null info sends the network as it is now.
     */
    static void refreshNetworkState(NetworkProvider owner, NetworkInfo info) {
        // With a given info, every sink gets that very object; with null, one
        // NetworkInfo.current() read is shared by all sinks.
        NetworkInfo current = info != null ? info : NetworkInfo.current();
        for (DataSink sink : owner.sinks) {
            sink.onEvent(current);
        }
    }
}
