/*
 * Helpers for reading a whole stream and for closing without throwing. The read methods leave the
 * stream open, so the caller must still close it, for example with closeQuietly.
 */
package app.io;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Reads streams to their end and closes streams without throwing.
 */
public abstract class StreamUtils {
    public static byte[] readBytes(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        // Each read returns at most 4096 bytes, and -1 at the end. A 10000-byte stream takes at
        // least three reads (4096, 4096 and 1808 when each read fills the buffer) before the -1.
        while ((count = is.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    public static String readString(InputStream is, Charset charset) throws IOException {
        // Decoding only after the whole read keeps intact any multi-byte character that straddles
        // a 4096-byte chunk boundary.
        return new String(readBytes(is), charset);
    }

    public static void closeQuietly(Closeable closeable) {
        // Only IOException from close is swallowed; a null closeable still throws
        // NullPointerException.
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static void closeOutputQuietly(OutputStream os) {
        closeQuietly(os);
    }
}
