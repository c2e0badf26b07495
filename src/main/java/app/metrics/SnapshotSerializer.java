/*
 * Writes a SnapshotData as a boolean, then two int-length-prefixed byte arrays, then an int id,
 * and reads the same layout back in the same order.
 */
package app.metrics;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class SnapshotSerializer implements Codec {

	@Override
	public final void write(OutputStream stream, Object data)
			throws IOException {
		SnapshotData dataIn = (SnapshotData) data;
		// A null stream or null data writes nothing.
		if ((stream != null) && (dataIn != null)) {
			StreamDataOutput snapshotStream = new StreamDataOutput(this,
					stream);

			snapshotStream.writeBoolean(dataIn.enabled);

			// A null array is written as length 0 and reads back as null; an empty array does the
			// same.
			if (dataIn.first == null) {
				snapshotStream.writeInt(0);
			} else {
				snapshotStream.writeInt(dataIn.first.length);
				snapshotStream.write(dataIn.first);
			}

			if (dataIn.second == null) {
				snapshotStream.writeInt(0);
			} else {
				snapshotStream.writeInt(dataIn.second.length);
				snapshotStream.write(dataIn.second);
			}
			snapshotStream.writeInt(dataIn.id);
			// The flush is required because the wrapper's close does nothing.
			snapshotStream.flush();
		}
	}

	@Override
	public final Object read(InputStream stream) throws IOException {
		byte first[] = null;
		byte second[] = null;

		if (stream == null) {
			return null;
		}

		DataInputStream snapshotStream = new SnapshotDataInput(this, stream);
		boolean enabled = snapshotStream.readBoolean();

		int size = snapshotStream.readInt();
		// A size of 0 or less leaves the array null. A size of 3 reads exactly 3 bytes, and
		// readFully throws EOFException if fewer remain.
		if (size > 0) {
			first = new byte[size];
			snapshotStream.readFully(first, 0, size);
		}

		size = snapshotStream.readInt();
		if (size > 0) {
			second = new byte[size];
			snapshotStream.readFully(second, 0, size);
		}

		int id = snapshotStream.readInt();
		return new SnapshotData(second, first, enabled, id);
	}

}
