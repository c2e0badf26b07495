/*
 * run reads the request's connection field when the thread runs, then disconnects that connection.
 */
package app.metrics;

/**
 * Disconnects a timed-out request off the timer's thread.
 */
final class AbortThread extends Thread {
    private final HttpStreamRequest request;

    AbortThread(HttpStreamRequest request) {
        this.request = request;
    }

    @Override
    public final void run() {
        this.request.connection.disconnect();
    }
}
