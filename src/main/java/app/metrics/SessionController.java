/*
 * Singleton that sends one session-start frame per pending start: start records the context and
 * marks the app running, then startSession sends the frame if a start is pending.
 */
package app.metrics;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Starts the analytics session: once the app has started the controller and a start is pending.
 * Each start also gives the agent the app's context.
 */
public final class SessionController {
    private static SessionController instance;

    volatile boolean pendingStart;
    volatile boolean running;

    public static synchronized SessionController getInstance() {
        if (instance == null) {
            instance = new SessionController();
        }
        return instance;
    }

    public final void start(Context context) {
        LifecycleManager.getInstance().update(context, null);
        this.running = true;
        if (this.pendingStart) {
            startSession();
        }
    }

    /**
     * Sends the session's launch frame, with the time it starts.
     */
    final synchronized void startSession() {
        // Checked again under the lock, so two threads racing through start send only one frame.
        if (this.pendingStart) {
            this.pendingStart = false;
            // The start time is epoch milliseconds as text, the only value in the list.
            List values = Collections.singletonList(String.valueOf(System.currentTimeMillis()));
            StreamingManager.getInstance().sendFrame(new LaunchOptionsFrame(new LaunchOptionsPayload("fl.session.start", values)));
        }
    }
}
