/*
 * Two-valued answer; SessionPolicy.ALLOWED is the same constant as ALLOWED.
 */
package app.metrics;

/**
 * What a policy says of a frame.
 */
public enum PolicyResult {
    ALLOWED,
    DENIED
}
