/*
 * Immutable pair of an API key and an enabled flag, passed to sinks as one event.
 */
package app.metrics;

/**
 * What a NotificationProvider sends: its key and whether it is enabled.
 */
public final class NotificationSettings {
    public final String apiKey;
    public final boolean enabled;

    public NotificationSettings(String apiKey, boolean enabled) {
        this.apiKey = apiKey;
        this.enabled = enabled;
    }
}
