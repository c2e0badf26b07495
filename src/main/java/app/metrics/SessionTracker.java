/*
 * Eager singleton holding one flag, false until some caller sets it.
 */
package app.metrics;

/**
 * Holds whether the agent was started with the CONFLATED buffer flag.
 */
final class SessionTracker {
    private static final SessionTracker instance = new SessionTracker();

    boolean conflatedFlag;

    static SessionTracker getInstance() {
        return instance;
    }
}
