/*
 * Trims and caps event names, and copies one stream into another; both are static helpers that
 * keep no state.
 */
package app.metrics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Event names as the agent sends them, and a stream copy.
 */
abstract class NameSanitizer {

    /**
     * Trims the name and cuts it to 255 characters.
     */
    static String sanitize(String name) {
        String trimmed = name.trim();
        // A 300-character name keeps its first 255 characters; the cut comes after trimming, so
        // leading and trailing spaces never count toward the limit.
        return trimmed.length() > 255 ? trimmed.substring(0, 255) : trimmed;
    }

    static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        int count;
        // Loops until read returns -1; neither stream is closed or flushed here, so the caller
        // owns both.
        while ((count = inputStream.read(buffer)) != -1) {
            outputStream.write(buffer, 0, count);
        }
    }
}
