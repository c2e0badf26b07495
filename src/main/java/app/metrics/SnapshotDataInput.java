/*
 * A DataInputStream used by SnapshotSerializer whose close does nothing, so reading through it
 * never closes the caller's stream.
 */
package app.metrics;

import java.io.DataInputStream;
import java.io.InputStream;

final class SnapshotDataInput extends DataInputStream {
	@Override
        public void close() {}
        
	SnapshotDataInput(SnapshotSerializer snapshotSerializer, InputStream in) {
		super(in);
		this.owner = snapshotSerializer;
	}
	
	final SnapshotSerializer owner;
}
