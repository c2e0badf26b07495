package app.metrics;

/**
 * Stands in for the analytics vendor's WebSocket stream; it sends as StreamingConnection does.
 */
final class WebSocketConnection extends StreamingConnection {
}
