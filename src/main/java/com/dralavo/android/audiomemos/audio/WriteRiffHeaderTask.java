package com.dralavo.android.audiomemos.audio;

import java.io.File;
import java.io.IOException;

class WriteRiffHeaderTask
        extends ChunkRequest {

    final WaveFile writer;

    WriteRiffHeaderTask(final WaveFile writer) {
        this.writer = writer;
    }

    @Override
    public Object perform(File target) throws IOException {
        if (flag) {
            // With flag set, riffSize is recomputed from the file length first; the header is
            // always rewritten at offset 0.
            writer.riffSize = writer.getFileLength() - 8L;
        }
        writer.seek(0L);
        writer.writeTag(1380533830); // "RIFF"
        writer.writeLength(writer.riffSize);
        writer.writeTag(1463899717); // "WAVE"

        return null;
    }
}
