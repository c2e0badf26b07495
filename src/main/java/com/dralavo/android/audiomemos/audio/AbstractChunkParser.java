package com.dralavo.android.audiomemos.audio;

import java.io.File;
import java.io.IOException;

/**
 * Chunk task that makes sure the WAV header is parsed before it runs.
 */
abstract class AbstractChunkParser extends ChunkRequest {
    final WaveFile wave;

    private final boolean flushOnRead;

    /**
     * Without flushOnRead the header is parsed eagerly. A failure is swallowed here, and perform
     * retries the parse because the file stays unlocked.
     */
    public AbstractChunkParser(WaveFile wave, boolean flushOnRead) {
        this.wave = wave;
        this.flushOnRead = flushOnRead;
        if (!flushOnRead) {
            try {
                wave.ensureHeaderParsed(true);
            } catch (IOException ignore) {
            }
        }
    }

    @Override
    public Object perform(File file) throws IOException {
        // With flushOnRead the parse runs as a write when the file is writable.
        wave.ensureHeaderParsed(flushOnRead);
        return rewrite(file);
    }

    /**
     * Task work that runs once the header has been parsed.
     */
    public abstract Object rewrite(File file) throws IOException;
}
