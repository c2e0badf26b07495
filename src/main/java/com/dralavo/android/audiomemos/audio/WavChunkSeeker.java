/*
 * Scans a wave file's chunk headers for the tag equal to count and returns that chunk's size, or
 * -1 when the scan fails or hits corruption.
 */
package com.dralavo.android.audiomemos.audio;

import android.util.Log;

import java.io.File;
import java.io.IOException;

class WavChunkSeeker extends ChunkRequest {

	final WaveFile wave;

	WavChunkSeeker(final WaveFile wave) {
		super();
		this.wave = wave;
	}

	@Override
	public Object perform(final File file) throws IOException {
		// When flag is set, the scan continues from the current file position.
		if (!this.flag) {
			// skip the RIFF header
			this.wave.seek(12L);
		}

		long csize = 0;

		try {
			// A negative size ends the loop, which is then reported as corruption.
			while (csize >= 0) {
				final int ctag = this.wave.readInt();
				csize = this.wave.readLong();
				if (ctag == this.count) {
					return csize;
				}
				// Chunk bodies are padded to an even length, so the skip uses the aligned size.
				this.wave.skipBytes(this.wave.alignToEven(csize));
			}

			Log.w("RandomAccessWavFile", "Audio file corrupted");
		} catch (final IOException ex) {
		}

		return -1L;
	}

}
