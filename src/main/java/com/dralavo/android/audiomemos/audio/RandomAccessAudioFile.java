/*
 * Abstract base for audio files with random access. It opens the file through QueuedRandomFile and
 * keeps the AudioSettings that describe its format, leaving reading, writing, seeking in seconds
 * and format refresh to subclasses.
 */
package com.dralavo.android.audiomemos.audio;

import app.crashreport.QueuedRandomFile;

import java.io.File;
import java.io.IOException;

public abstract class RandomAccessAudioFile extends QueuedRandomFile {
    private AudioSettings format;

    public AudioSettings getFormat() {
        return format;
    }

    public RandomAccessAudioFile(File file, boolean append, AudioSettings format) throws IOException {
        // append opens the file read-write; otherwise it is opened read-only.
        super(file, append ? "rw" : "r");
        this.format = format;
        // A null format falls back to the AudioSettings defaults.
        if (this.format == null) {
            this.format = new AudioSettings();
        }
    }

    public abstract double getPositionSeconds() throws IOException;
    public abstract double getDurationSeconds() throws IOException;
    public abstract int read(byte[] buffer, int offset, int count) throws IOException;
    public abstract void write(byte[] buffer, int offset, int count) throws IOException;
    public abstract void seekSeconds(double seconds) throws IOException;
    public abstract void updateFormat() throws IOException;
}
