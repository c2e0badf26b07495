// Stands in for the analytics collection server: a local HTTP server on this machine.
package app.metrics;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the analytics collection server: a local HTTP server on this machine that takes the
 * frames the agent streams (JSON, one per POST) and keeps them.
 */
public final class AnalyticsServer {
    public final List<JSONObject> frames = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public AnalyticsServer() throws IOException {
        this.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        this.server.createContext("/", exchange -> {
            try {
                this.frames.add(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                exchange.sendResponseHeaders(200, -1);
            } catch (JSONException e) {
                exchange.sendResponseHeaders(400, -1);
            }
            exchange.close();
        });
        this.server.start();
    }

    /**
     * The URL for the "analytics.stream.url" setting.
     */
    public String getUrl() {
        InetSocketAddress address = this.server.getAddress();
        return "http://" + address.getHostString() + ":" + address.getPort() + "/";
    }

    public void stop() {
        this.server.stop(0);
    }
}
