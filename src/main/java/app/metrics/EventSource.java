/*
 * The JSON stores the constant's name, not its ordinal, so constants can be reordered but not
 * renamed.
 */
package app.metrics;

/**
 * Who logged an event: the app, or the agent itself.
 */
public enum EventSource {
    CUSTOM,
    SDK_LOG
}
