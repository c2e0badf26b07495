package com.dralavo.android.audiomemos.audio;

/**
 * configure and setListener take plain Objects, so argument types are not checked at compile time.
 */
public interface AudioProcessor {
    public void configure(Object format);
    public boolean isFinished();
    public void setListener(Object listener);
    public int getSize();
    public float[] getBuffer();
    public float[] getSamples();
}
