/*
 * Reads the stream settings from system properties on every call; nothing is cached.
 */
package app.metrics;

import android.os.Build;

/**
 * How this device streams: the "analytics.stream.mode" setting turns the stream off, and the
 * "analytics.stream.url" setting names the server it goes to.
 */
abstract class DeviceInfo {

    static String getStreamUrl() {
        // Returns null when the property is unset.
        return System.getProperty("analytics.stream.url");
    }

    /**
     * 0, the default, streams; 1 streams nothing.
     */
    static int getConnectionMode() {
        // Integer.getInteger also falls back to 0 when the value is not a number.
        return Integer.getInteger("analytics.stream.mode", 0);
    }

    /**
     * WebSocket streaming needs API level 21.
     */
    static boolean supportsWebSocket() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }
}
