package com.dralavo.android.audiomemos.audio;

import app.crashreport.FileTask;

/**
 * Base for WAV chunk-access tasks; the fields carry the arguments of a call.
 */
abstract class ChunkRequest implements FileTask {
    public byte[] data;          // buffer to write
    public int offset;
    public int count;            // chunk id or byte count
    public int length;
    /**
     * Boolean argument: the skip flag for chunk search, or the on/off value for mode tasks.
     */
    public boolean flag;
}
