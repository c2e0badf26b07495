/*
 * execute makes one blocking exchange: it opens the connection, writes the body, reads the
 * response code and disconnects. The connection and the response code stay in fields so the
 * timeout path can read them.
 */
package app.metrics;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One POST of JSON to the stream URL.
 */
final class HttpStreamRequest {
    final String url;
    final Object cancelLock = new Object();
    long startTime;
    int responseCode;
    boolean timedOut;
    boolean cancelled;
    boolean aborted;
    HttpURLConnection connection;

    HttpStreamRequest(String url) {
        this.url = url;
    }

    final void execute(byte[] body) throws IOException {
        this.startTime = System.currentTimeMillis();
        this.connection = (HttpURLConnection) new URL(this.url).openConnection();
        // Asking for output makes HttpURLConnection send a POST.
        this.connection.setDoOutput(true);
        this.connection.setRequestProperty("Content-Type", "application/json");
        // The output stream is closed before getResponseCode, which waits for the server's answer.
        try (OutputStream outputStream = this.connection.getOutputStream()) {
            outputStream.write(body);
        }
        this.responseCode = this.connection.getResponseCode();
        this.connection.disconnect();
    }

    final void handleTimeout() {
        // responseCode is still 0 if no answer has arrived yet.
        AgentLog.logForced(Log.WARN, "HttpStreamRequest", "No answer " + this.responseCode + " from " + this.url);
    }
}
