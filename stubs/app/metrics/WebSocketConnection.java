// Stands in for the analytics vendor's web-socket stream transport (not to be had here).
package app.metrics;

/**
 * Stands in for the analytics vendor's WebSocket stream; it sends as StreamingConnection does.
 */
final class WebSocketConnection extends StreamingConnection {
}
