// Stands in for the analytics vendor's stream transport (not to be had here).
package app.metrics;

import android.util.Log;

/**
 * Stands in for the analytics vendor's stream transport: each frame goes as JSON in one HTTP POST to
 * the server the "analytics.stream.url" setting names (on this machine, AnalyticsServer).
 */
public abstract class StreamingConnection {

    final void send(Frame frame) {
        if (DeviceInfo.getStreamUrl() == null) {
            return;
        }
        try {
            new HttpStreamHandler(DeviceInfo.getStreamUrl()).send(EventBase.toBytes(frame));
        } catch (Exception e) {
            AgentLog.logForced(Log.WARN, "StreamingConnection", "Frame not streamed: " + e);
        }
    }
}
