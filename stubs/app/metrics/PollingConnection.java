// Stands in for the analytics vendor's polling stream transport (not to be had here).
package app.metrics;

/**
 * Stands in for the analytics vendor's polling stream; it sends as StreamingConnection does.
 */
final class PollingConnection extends StreamingConnection {
}
