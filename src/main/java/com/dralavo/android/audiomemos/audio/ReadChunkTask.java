/*
 * Reads one chunk of a WaveFile into a new byte array, returning null when the chunk is not found
 * and putting the file pointer back after a successful read.
 */
package com.dralavo.android.audiomemos.audio;

import java.io.File;
import java.io.IOException;

class ReadChunkTask
        extends ChunkRequest {

    final WaveFile writer;

    ReadChunkTask(final WaveFile writer) {
        this.writer = writer;
    }

    @Override
    public Object perform(File target) throws IOException {
        // Pending writes are flushed first so the read sees them.
        if (writer.dirty) {
            writer.flush();
        }
        long position = writer.getFilePointer();
        // A negative result means no such chunk and gives null; otherwise it is used as the byte
        // count to read.
        long max = writer.findChunk(count, false);
        if (max < 0) {
            return null;
        }
        if (max > Integer.MAX_VALUE) {
            throw new AudioException("Data too big to be read");
        }
        int length = (int) max;
        byte[] bytes = new byte[length];
        long result = writer.readBytes(bytes, 0, length);
        // A short read throws rather than returning partial data.
        if (result != max) {
            throw new AudioException("Error reading file");
        }
        // restore the position the chunk search started from
        writer.seek(position);
        return bytes;
    }
}
