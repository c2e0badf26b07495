package app.metrics;

import android.content.Context;

/**
 * The started agent: the streaming manager's frames reach the file writer through the policy module
 * and the stream through the buffer module; the API key goes out through a notification provider.
 */
public final class ApplicationState {
    private static ApplicationState instance;

    private ApplicationState(String apiKey) {
        StreamingManager manager = StreamingManager.getInstance();
        manager.frameQueue.modules.add(new PolicyModule(new FileWriter()));
        manager.frameQueue.modules.add(new BufferModule(manager.coordinator));
        NotificationProvider keyProvider = new NotificationProvider(new LifecycleOwner());
        keyProvider.channelId = apiKey;
        keyProvider.visible = true;
        keyProvider.attachSink(new ApiKeyChangeListener());
    }

    /**
     * Starts the agent once; the flags then go to an ApplicationStateTask.
     */
    public static synchronized void start(Context context, String apiKey, int flags) {
        if (instance == null) {
            instance = new ApplicationState(apiKey);
        }
        TaskQueue.AGENT.enqueue(new ApplicationStateTask(instance, flags, context));
    }

    static synchronized boolean isInitialized() {
        return instance != null;
    }
}
