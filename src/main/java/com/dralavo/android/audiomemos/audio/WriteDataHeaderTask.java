/*
 * Chunk request that writes the 1684108385 chunk header, carrying the WaveFile's current
 * dataLength, and records dataOffset as the position of the chunk body.
 */
package com.dralavo.android.audiomemos.audio;

import java.io.File;

import lombok.SneakyThrows;

class WriteDataHeaderTask extends ChunkRequest {

	final WaveFile wave;

	WriteDataHeaderTask(final WaveFile wave) {
		super();
		this.wave = wave;
	}

	@SneakyThrows
	@Override
	public Object perform(final File file) {
		// Without flag, search for the data chunk; with flag, the current position is taken to be
		// its tag.
		if (!this.flag) {
			// "data" chunk
			final long chunk = this.wave.findChunk(1684108385, false);
			if (chunk < 0) {
				throw new AudioException("Audio file corrupted");
			}

			// findChunk leaves the position at the body, so the 8-byte header starts 8 back.
			this.wave.dataOffset = this.wave.getFilePointer();
			this.wave.seek(this.wave.dataOffset - 8);
		}
		else
			this.wave.dataOffset = this.wave.getFilePointer() + 8;

		// On the search path, the header is rewritten where it was found; on the flag path, at the
		// caller's position.
		this.wave.startChunkIfOdd(false);
		this.wave.writeTag(1684108385);
		// dataLength is written as it stands; this task never changes it.
		this.wave.writeLength(this.wave.dataLength);

		return null;
	}

}
