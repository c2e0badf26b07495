/*
 * Callers compare check's result with ALLOWED by identity, as PolicyRecorder does.
 */
package app.metrics;

/**
 * A rule that frames of one session must keep; reset starts the next session.
 */
public interface SessionPolicy {
    PolicyResult ALLOWED = PolicyResult.ALLOWED;

    void reset();

    PolicyResult check(Frame frame);
}
