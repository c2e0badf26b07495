// Stands in for the crash-report and update-check server: a local HTTP server on this machine.
package reports;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the crash report and update server that CrashReporter calls, on this machine's
 * loopback address. A POST is a crash report: its "app", "version", "id" and "message" fields are
 * kept. A GET is the update/config check: it is answered with the configuration given to
 * setConfig as JSON, signed with the request's salt and the given key the way the app checks it.
 */
public class ReportServer {
    private final HttpServer server;
    private final int key;
    private final List<Map<String, String>> reports = new ArrayList<>();
    private Map<String, Object> config = new HashMap<>();

    public ReportServer(int port, int key) throws IOException {
        this.key = key;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void setConfig(Map<String, Object> config) {
        this.config = config;
    }

    public synchronized List<Map<String, String>> getReports() {
        return new ArrayList<>(reports);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply = new byte[0];
        try {
            if ("POST".equals(exchange.getRequestMethod())) {
                // The app sends the fields unencoded, the message last.
                Map<String, String> report = new HashMap<>();
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                for (String field : body.split("&", 4)) {
                    String[] nameValue = field.split("=", 2);
                    report.put(nameValue[0], nameValue.length > 1 ? nameValue[1] : "");
                }
                synchronized (this) {
                    reports.add(report);
                }
            } else {
                int salt = 0;
                for (String field : exchange.getRequestURI().getRawQuery().split("&")) {
                    if (field.startsWith("salt=")) {
                        salt = Integer.parseInt(URLDecoder.decode(field.substring(5), "UTF-8"));
                    }
                }
                reply = signedConfig(salt).getBytes(StandardCharsets.UTF_8);
            }
            exchange.sendResponseHeaders(200, reply.length);
        } catch (Exception e) {
            exchange.sendResponseHeaders(400, -1);
        }
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * The signature is the MD5 of the reply with an empty signature, added byte by byte to the
     * MD5 of the salt plus key written as "0x" and hex.
     */
    private synchronized String signedConfig(int salt) throws Exception {
        JSONObject json = new JSONObject(config);
        json.put("signature", "");
        String unsigned = json.toString();
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        byte[] digest = md5.digest(unsigned.getBytes(StandardCharsets.UTF_8));
        byte[] signature = md5.digest(("0x" + Integer.toHexString(salt + key)).getBytes(StandardCharsets.UTF_8));
        for (int i = 0; i < signature.length; i++) {
            signature[i] += digest[i];
        }
        return unsigned.replace("\"signature\":\"\"",
                "\"signature\":\"" + Base64.getEncoder().encodeToString(signature) + "\"");
    }
}
