/*
 * start builds the singleton once, and the constructor wires the agent: it adds modules to the
 * frame queue and attaches sinks to the lifecycle, key, locale and network providers. Every start
 * call, first or later, also queues an ApplicationStateTask that carries its flags.
 */
package app.metrics;

import android.content.Context;

/**
 * The started agent: the streaming manager's frames reach the file writer through the policy module
 * and the stream through the buffer module; the lifecycle, the API key (through a notification
 * provider), the locale and the network go out as frames.
 */
public final class ApplicationState {
    private static ApplicationState instance;

    private ApplicationState(Context context, String apiKey) {
        StreamingManager manager = StreamingManager.getInstance();
        FileWriter fileWriter = new FileWriter();
        // For each frame, modules run in list order, so the policy module sees a frame before the
        // buffer module does.
        manager.frameQueue.modules.add(new PolicyModule(fileWriter));
        manager.frameQueue.modules.add(new BufferModule(manager.coordinator));
        LifecycleManager lifecycle = LifecycleManager.getInstance();
        // Stores the application context that the file writer reads through AppContext, and
        // registers the lifecycle callbacks. The started count begins at 1 only when this context
        // is an Activity.
        lifecycle.update(context, null);
        LifecycleOwner lifecycleOwner = new LifecycleOwner();
        lifecycle.attachSink(new LifecycleTracker(lifecycleOwner));
        lifecycle.attachSink(new FileWriterLifecycleListener(fileWriter));
        NotificationProvider keyProvider = new NotificationProvider(lifecycleOwner);
        // The key and the enabled flag are set before the provider's sink is attached.
        keyProvider.apiKey = apiKey;
        keyProvider.enabled = true;
        keyProvider.attachSink(new ApiKeyChangeListener());
        new LocaleProvider().attachSink(locale -> manager.sendFrame(new LocaleFrame((LocaleInfo) locale)));
        new NetworkProvider().attachSink(new NetworkEventListener());
    }

    /**
     * Starts the agent once; the flags then go to an ApplicationStateTask.
     */
    public static synchronized void start(Context context, String apiKey, int flags) {
        // Later calls keep the first instance, so their context and apiKey never reach the
        // constructor.
        if (instance == null) {
            instance = new ApplicationState(context, apiKey);
        }
        TaskQueue.AGENT.enqueue(new ApplicationStateTask(instance, flags, context));
    }

    static synchronized boolean isInitialized() {
        return instance != null;
    }
}
