package app.metrics;

import android.util.Log;

/**
 * Turns each NetworkInfo event into a NetworkEvent frame for the streaming manager.
 */
public final class NetworkEventListener implements DataSink {
    NetworkEventListener() {
    }

    @Override
    public final void onEvent(Object event) {
        // The event must be a NetworkInfo; any other type throws ClassCastException.
        NetworkInfo info = (NetworkInfo)event;
        int type = info.type.code;
        String name = info.name;
        String detail = info.detail;
        String subtype = info.subtype;
        String address = info.address;
        String operator = info.operator;
        String country = info.country;
        int flags = info.flags;
        NetworkState state = new NetworkState(type, name, detail, subtype, address, operator, country, flags);
        NetworkEvent networkEvent = new NetworkEvent(state);
        StreamingManager.getInstance().sendFrame(networkEvent);
        // The log line goes through logForced, so it prints only when overrideTag is set.
        String message = "NetworkProvider" + event;
        AgentLog.logForced(Log.INFO, "NetworkObserver", message);
    }
}
