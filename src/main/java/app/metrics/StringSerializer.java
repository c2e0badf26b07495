/*
 * Writes a string as its UTF-8 bytes with no length or terminator, and reads by copying the whole
 * stream into memory.
 */
package app.metrics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StringSerializer implements Codec {

	@Override
	public final void write(OutputStream stream, Object data)
			throws IOException {
		String str = (String) data;
		// A null stream or null string writes nothing.
		if (stream != null && str != null) {
			byte bytes[] = str.getBytes("utf-8");
			stream.write(bytes, 0, bytes.length);
		}
	}

	@Override
	public final Object read(InputStream stream) throws IOException {
		String str = null;
		// A null stream returns null instead of an empty string.
		if (stream != null) {
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			NameSanitizer.copy(stream, byteStream);
			str = byteStream.toString();
		}
		return str;
	}

}
