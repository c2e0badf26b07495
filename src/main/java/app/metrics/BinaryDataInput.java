/*
 * A DataInputStream for LengthPrefixedCodec whose close does nothing, so closing it leaves the
 * wrapped stream open.
 */
package app.metrics;

import java.io.DataInputStream;
import java.io.InputStream;

final class BinaryDataInput extends DataInputStream {
	@Override
        public void close() {}

	BinaryDataInput(LengthPrefixedCodec codec, InputStream in) {
		super(in);
		this.owner = codec;
	}
	
	final LengthPrefixedCodec owner;
}
