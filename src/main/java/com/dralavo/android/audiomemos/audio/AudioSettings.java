/*
 * Mutable record of PCM format and position with public fields, defaulting to 44.1 kHz mono
 * 16-bit. It derives a byte rate, builds an Android AudioFormat from itself, and supports copying
 * and field-by-field comparison. sameAs ignores length, while equals includes it.
 */
package com.dralavo.android.audiomemos.audio;

import android.media.AudioFormat;

public class AudioSettings {
    public long sampleRate = 44100;
    public int pcmType = 1;
    public int position;
    public long length;
    public int frameSize = 2;
    public int segmentCount = 1;
    public int bytesPerSample = 2;
    public int channels = 1;
    public int bitsPerSample = 16;

    public AudioSettings() {
    }

    /**
     * With the defaults: 44100 * 1 * 16 / 8 = 88200 bytes per second. The product is computed as a
     * long before narrowing to int.
     */
    public int getBytesPerSecond() {
        return (int) (sampleRate * channels * bitsPerSample / 8);
    }

    /**
     * Any bitsPerSample other than 8 or 32 becomes 16-bit PCM. The masks are input masks: mono
     * uses the left channel when useLeftChannel is set and the front one otherwise, and any other
     * channel count is treated as stereo.
     */
    public AudioFormat toAudioFormat(boolean useLeftChannel) {
        AudioFormat.Builder builder = new AudioFormat.Builder();
        builder.setSampleRate((int) sampleRate);
        if (bitsPerSample == 8) {
            builder.setEncoding(AudioFormat.ENCODING_PCM_8BIT);
        } else if (bitsPerSample == 32) {
            builder.setEncoding(AudioFormat.ENCODING_PCM_FLOAT);
        } else {
            builder.setEncoding(AudioFormat.ENCODING_PCM_16BIT);
        }
        if (channels == 1) {
            if (useLeftChannel) {
                builder.setChannelMask(AudioFormat.CHANNEL_IN_LEFT);
            } else {
                builder.setChannelMask(AudioFormat.CHANNEL_IN_FRONT);
            }
        } else {
            builder.setChannelMask(AudioFormat.CHANNEL_IN_STEREO);
        }
        return builder.build();
    }

    /**
     * Compares every field except length, so settings that differ only in length still match.
     */
    public boolean sameAs(AudioSettings src) {
        return sampleRate == src.sampleRate && pcmType == src.pcmType && position == src.position
                && frameSize == src.frameSize && segmentCount == src.segmentCount
                && bytesPerSample == src.bytesPerSample && channels == src.channels && bitsPerSample == src.bitsPerSample;
    }

    public AudioSettings(AudioSettings src) {
        sampleRate = src.sampleRate;
        pcmType = src.pcmType;
        frameSize = src.frameSize;
        segmentCount = src.segmentCount;
        bytesPerSample = src.bytesPerSample;
        channels = src.channels;
        bitsPerSample = src.bitsPerSample;
        position = src.position;
        length = src.length;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AudioSettings)) {
            return false;
        }
        AudioSettings other = (AudioSettings) o;
        return this.sampleRate == other.sampleRate &&
                this.pcmType == other.pcmType &&
                this.position == other.position &&
                this.length == other.length &&
                this.frameSize == other.frameSize &&
                this.segmentCount == other.segmentCount &&
                this.bytesPerSample == other.bytesPerSample &&
                this.channels == other.channels &&
                this.bitsPerSample == other.bitsPerSample;
    }
}
