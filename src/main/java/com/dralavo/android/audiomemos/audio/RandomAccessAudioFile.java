package com.dralavo.android.audiomemos.audio;

import app.crashreport.QueuedRandomFile;

import java.io.File;
import java.io.IOException;

public abstract class RandomAccessAudioFile extends QueuedRandomFile {
    private AudioSettings format;

    public AudioSettings getFormat() {
        return format;
    }

    /**
     * append opens the file "rw", otherwise "r". A null format is replaced with defaults, so
     * getFormat never returns null.
     */
    public RandomAccessAudioFile(File file, boolean append, AudioSettings format) throws IOException {
        super(file, append ? "rw" : "r");
        this.format = format;
        if (this.format == null) {
            this.format = new AudioSettings();
        }
    }

    public abstract double getPositionSeconds();
    public abstract double getDurationSeconds();
    public abstract int readData(byte[] buffer, int offset, int count);
    public abstract void writeData(byte[] buffer, int offset, int count);
    public abstract void seekSeconds(double seconds);
    public abstract void flush2();
}
