/*
 * Reacts to notification settings events. It sends an API key frame through the streaming manager
 * only when the setting is enabled and carries a non-null key that differs from the last key sent.
 * It then remembers that key, so repeated events with the same key send nothing.
 */
package app.metrics;

public final class ApiKeyChangeListener implements DataSink {
    private String lastApiKey;

    ApiKeyChangeListener() {
    }

    @Override
    public final void onEvent(Object event) {
        NotificationSettings settings = (NotificationSettings)event;
        String apiKey = settings.apiKey;
        boolean enabled = settings.enabled;
        if (apiKey != null && !apiKey.equals(this.lastApiKey) && enabled) {
            SdkLog.clear();
            this.lastApiKey = apiKey;
            NotificationEvent notificationEvent = new NotificationEvent(apiKey, enabled);
            ApiKeyFrame frame = new ApiKeyFrame(notificationEvent);
            StreamingManager.getInstance().sendFrame(frame);
        }

    }
}
