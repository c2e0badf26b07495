/*
 * read must recover from a stream exactly what write put into it, so one codec serves both
 * directions.
 */
package app.metrics;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Writes an object to a stream and reads it back.
 */
public interface Codec {
    void write(OutputStream outputStream, Object object) throws IOException;

    Object read(InputStream inputStream) throws IOException;
}
