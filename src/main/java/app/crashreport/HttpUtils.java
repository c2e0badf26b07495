/*
 * Blocking HTTP helpers over HttpURLConnection. openConnection configures a connection and sends
 * an optional body; requestBytes and requestString then read the response only when the status is
 * in range, disconnect any opened connection, and return null on any failure. getBytes and
 * getString are plain requests with the default method and no headers or body.
 */
package app.crashreport;

import app.io.StreamUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;

public abstract class HttpUtils {
    public static byte[] getBytes(URL url) {
        return requestBytes(url, null, null, null);
    }

    public static byte[] requestBytes(URL url, final String method, final Map headers, final byte[] body) {
        byte[] result = null;
        // A null connection means setup or the body write failed; the response code then defaults
        // to 500, so nothing is read.
        HttpURLConnection connection = openConnection(url, method, headers, body);

        try {
            int responseCode = connection != null ? connection.getResponseCode() : 500;
            // Codes 200 through 300 inclusive count as success; other codes and IOExceptions leave
            // the result null.
            if (responseCode >= 200 && responseCode <= 300) {
                InputStream is = connection.getInputStream();
                result = StreamUtils.readBytes(is);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (connection != null) {
            connection.disconnect();
        }

        return result;
    }

    public static HttpURLConnection openConnection(URL url, final String method, final Map headers, final byte[] body) {
        HttpURLConnection connection = null;

        try {
            connection = (HttpURLConnection) url.openConnection();
            // Connect and read each time out after 60 seconds, 60 * 1000 ms.
            connection.setConnectTimeout(60 * 1000 /* milliseconds */);
            connection.setReadTimeout(60 * 1000 /* milliseconds */);
            if (method != null) {
                connection.setRequestMethod(method);
            }
            if (headers != null) {
                // Header values must be Strings; any other type throws ClassCastException out of
                // this method.
                for (final String key : (Set<String>) headers.keySet()) {
                    connection.setRequestProperty(key, (String) headers.get(key));
                }
            }
            // A null or empty body sends nothing and leaves output disabled.
            if (body != null && body.length > 0) {
                connection.setDoOutput(true);
                try {
                    connection.getOutputStream().write(body);
                } finally {
                    StreamUtils.closeOutputQuietly(connection.getOutputStream());
                }
            }
        } catch (IOException e) {
            // On an IOException the partial connection is closed and null returned, which the
            // request methods treat as failure.
            e.printStackTrace();
            if (connection != null) {
                connection.disconnect();
            }
            connection = null;
        }

        return connection;
    }

    public static String getString(URL url) {
        return requestString(url, null, null, null);
    }

    public static String requestString(URL url, final String method, final Map headers, final byte[] body) {
        String result = null;
        HttpURLConnection connection = openConnection(url, method, headers, body);

        try {
            int responseCode = connection != null ? connection.getResponseCode() : 500;
            if (responseCode >= 200 && responseCode <= 300) {
                InputStream is = connection.getInputStream();
                result = StreamUtils.readString(is, StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (connection != null) {
            connection.disconnect();
        }

        return result;
    }
}
