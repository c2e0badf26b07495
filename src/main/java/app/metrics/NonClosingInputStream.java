/*
 * Data input stream whose close does nothing, so closing it leaves the wrapped stream open for
 * later reads.
 */
package app.metrics;

import java.io.DataInputStream;
import java.io.InputStream;

final class NonClosingInputStream extends DataInputStream {
    final LengthPrefixedCodec owner;

    NonClosingInputStream(LengthPrefixedCodec codec, InputStream stream) {
        super(stream);
        this.owner = codec;
    }

    @Override
    public final void close() {
    }
}
