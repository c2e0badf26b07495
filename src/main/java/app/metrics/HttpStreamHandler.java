/*
 * Each send creates its own daemon timer and arms the timeout task at 10000 ms. The finally block
 * cancels the timer once execute returns or throws, so only a send still running at ten seconds
 * times out.
 */
package app.metrics;

import java.io.IOException;
import java.util.Timer;

/**
 * Sends one HttpStreamRequest; the timeout task cancels it when it takes over ten seconds.
 */
final class HttpStreamHandler {
    final HttpStreamRequest request;

    HttpStreamHandler(String url) {
        this.request = new HttpStreamRequest(url);
    }

    final void send(byte[] body) throws IOException {
        Timer timer = new Timer("HttpRequestTimeoutTimer", true);
        timer.schedule(new HttpRequestTimeoutTask(this, (byte) 0), 10000);
        try {
            this.request.execute(body);
        } finally {
            timer.cancel();
        }
    }
}
