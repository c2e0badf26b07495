/*
 * Every thread it makes gets the same name and is a daemon thread, so it does not keep the JVM
 * from exiting.
 */
package app.metrics;

import java.util.concurrent.ThreadFactory;

/**
 * Makes daemon threads with the given name.
 */
final class NamedThreadFactory implements ThreadFactory {
    private final String name;

    NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, this.name);
        thread.setDaemon(true);
        return thread;
    }
}
