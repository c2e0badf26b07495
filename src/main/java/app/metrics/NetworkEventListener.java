/*
 * Turns each incoming network info event into a network state and sends it as a network event
 * frame through the streaming manager. It then logs the event on the forced log path.
 */
package app.metrics;

import android.util.Log;

public final class NetworkEventListener implements DataSink {
    NetworkEventListener() {
    }

    @Override
    public final void onEvent(Object event) {
        NetworkInfo info = (NetworkInfo)event;
        NetworkState state = new NetworkState(info.type.code, info.name, info.detail, info.subtype, info.address, info.operator, info.country, info.flags);
        NetworkEvent networkEvent = new NetworkEvent(state);
        StreamingManager.getInstance().sendFrame(networkEvent);
        String message = "NetworkProvider" + event;
        AgentLog.logForced(Log.INFO, "NetworkObserver", message);
    }
}
