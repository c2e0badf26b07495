/*
 * Parser step that writes length bytes of data, starting at offset, at the WaveFile's current
 * position inside the data chunk. When the write passes the current data end, it grows dataLength
 * and marks the file dirty. Writes are refused for a negative dataLength or a set structureFlag.
 */
package com.dralavo.android.audiomemos.audio;

import java.io.File;
import java.io.IOException;

class WriteDataTask
        extends AbstractChunkParser {

    final WaveFile writer;

    WriteDataTask(final WaveFile writer, final boolean sync
    ) {
        super(writer, sync);
        this.writer = writer;
    }

    @Override
    public Object rewrite(File target) throws IOException {
        // Editing is refused when the data length is negative.
        if (writer.dataLength < 0) {
            throw new AudioException("File too big to be edited");
        }
        if (writer.structureFlag) {
            throw new AudioException("File structure not supported, editing prohibitted");
        }
        // A valid cache is handed to scheduleDataRead and marked invalid before the bytes change.
        if (writer.cacheValid) {
            writer.scheduleDataRead();
            writer.cacheValid = false;
        }

        long pos = writer.getFilePointer();
        // size is how far into the data chunk the write starts.
        long size = pos - writer.dataOffset;
        // This is how far the write reaches past the current data end. For example, with 100 bytes
        // in, length 50 and dataLength 120, it gives 30.
        long remaining = size + length - writer.dataLength;

        // Writes that stay inside the current data leave dataLength and dirty unchanged.
        if (remaining > 0) {
            writer.dirty = true;
            // increase data size
            writer.dataLength += remaining;
        }
        writer.writeBytes(data, offset, length);

        return null;
    }
}
