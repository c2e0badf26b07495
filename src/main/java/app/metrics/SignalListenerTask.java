/*
 * Task that prepares a looper on the running thread and registers the provider's phone state
 * listener for signal strength changes. It then loops, so the thread stays busy delivering those
 * callbacks.
 */
package app.metrics;

import android.os.Looper;
import android.telephony.PhoneStateListener;

final class SignalListenerTask extends ExecutableTask {
    final NetworkProvider owner;

    SignalListenerTask(NetworkProvider owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        Looper.prepare();
        NetworkProvider.getTelephonyManager().listen(this.owner.getPhoneStateListener(), PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        Looper.loop();
    }
}
