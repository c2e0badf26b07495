/*
 * Events arrive as plain Objects, so each sink casts them to the type its provider sends.
 */
package app.metrics;

/**
 * Receives the events a provider sends.
 */
public interface DataSink {
    void onEvent(Object event);
}
