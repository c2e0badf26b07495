/*
 * Callbacks a RelinquishChain uses to ask a participant to give up its file, now or later; the
 * participant goes on through the TaskRunner it is given.
 */
package app.crashreport;

import android.os.Handler;

import java.io.File;

/**
 * Participant notified by a {@link RelinquishChain}.
 */
public interface RelinquishTarget {

    /**
     * The chain moves on only when the target calls taskRunner.execute, with or without a runnable
     * to collect.
     */
    void relinquishNow(TaskRunner taskRunner);

    void relinquishLater(TaskRunner taskRunner);

    void discard(File file);

    void closeQuietly();

    /**
     * Returns a {@link Handler} used to notify this relinquish target.
     * Can be null, in which case a new thread is used.
     *
     * @return The handler instance or null.
     */
    Handler getHandler();

    File getFile();
}
