/*
 * Copies every byte that follows the wave file's data chunk into the wave's cache field, which
 * WavRestoreWriter later writes back. The file pointer is restored afterward.
 */
package com.dralavo.android.audiomemos.audio;

import java.io.File;

import lombok.SneakyThrows;

class WavDataBuffer extends AbstractChunkParser {

	final WaveFile wave;

	WavDataBuffer(final WaveFile wave, final boolean flag) {
		super(wave, flag);
		this.wave = wave;
	}

	@SneakyThrows
	@Override
	public Object rewrite(final File file) {
		final long pos = this.wave.getFilePointer();
		// "data" chunk
		final long chunk = this.wave.findChunk(1684108385, false);
		if (chunk < 0) {
			throw new AudioException("Audio file corrupted");
		}

		// This skips the data body by dataLength padded to even, which lands on the first byte
		// after the data chunk.
		this.wave.skipBytes(this.wave.alignToEven(this.wave.dataLength));

		final long dsize = this.wave.getFileLength() - this.wave.getFilePointer();
		if (dsize > 0) {
			// The cache is a single Java array, so more than Integer.MAX_VALUE trailing bytes
			// cannot be held.
			if (dsize > Integer.MAX_VALUE) {
				throw new AudioException("File structure not supported, editing prohibitted");
			}
			this.wave.cache = new byte[(int) dsize];
			final int bytes = this.wave.readBytes(this.wave.cache, 0, this.wave.cache.length);
			if (bytes != dsize) {
				throw new AudioException("Error reading file");
			}
		}

		// Restoring the pointer lets callers continue from where they were before the copy.
		this.wave.seek(pos);
		return null;
	}


}
