/*
 * A DataOutputStream for LengthPrefixedCodec with a no-op close, so the wrapped stream stays open
 * and callers must flush explicitly.
 */
package app.metrics;

import java.io.DataOutputStream;
import java.io.OutputStream;

final class BinaryDataOutput extends DataOutputStream {
	@Override
        public void close() {}
        
	BinaryDataOutput(LengthPrefixedCodec codec, OutputStream out) {
		super(out);
		this.owner = codec;
	}
	
	final LengthPrefixedCodec owner;
}
