/*
 * Writes the PCM format chunk of a wave file from the writer's current AudioSettings, either over
 * the existing chunk or, with flag set, at the current file pointer.
 */
package com.dralavo.android.audiomemos.audio;

import java.io.File;
import java.io.IOException;

class WriteFormatChunkTask
        extends ChunkRequest {

    final WaveFile writer;

    WriteFormatChunkTask(final WaveFile writer) {
        this.writer = writer;
    }

    @Override
    public Object perform(File target) throws IOException {
        if (!flag) {
            // locate the existing "fmt " chunk and rewind to its header
            if (writer.findChunk(1718449184, false) < 0L) {
                throw new AudioException("Audio file corrupted");
            }
            long pos = writer.getFilePointer();
            // Steps back 8 bytes, the size of a chunk tag plus its length field, so the rewrite
            // lands on the old header.
            writer.seek(pos - 8L);
        }
        AudioSettings format = writer.getFormat();

        writer.startChunkIfOdd(false);
        writer.writeTag(1718449184); // "fmt "
        // 16 is the body size: 2 + 2 + 4 + 4 + 2 + 2 bytes for the six fields written below.
        writer.writeInt(16);
        // indicates PCM
        writer.writeShort((short) 1);
        // number of channels
        writer.writeShort((short) format.channels);
        // sample rate
        writer.writeInt((int) format.sampleRate);
        // Byte rate and then the per-frame byte count, both taken from AudioSettings.
        writer.writeInt(format.getBytesPerSecond());
        writer.writeShort((short) format.bytesPerSample);
        // bits per sample
        writer.writeShort((short) format.bitsPerSample);

        return null;
    }
}
