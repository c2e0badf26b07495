/*
 * A DataOutputStream for SnapshotSerializer with a no-op close, so the wrapped stream stays open
 * and writes must be flushed explicitly.
 */
package app.metrics;

import java.io.DataOutputStream;
import java.io.OutputStream;

final class StreamDataOutput extends DataOutputStream {
	@Override
        public void close() {}

	StreamDataOutput(SnapshotSerializer serializer, OutputStream out) {
		super(out);
		this.owner = serializer;
	}
	
	final SnapshotSerializer owner;
}
