/*
 * Chunk request that marks a chunk as removed by overwriting its tag in place with 1179405394,
 * leaving its size field, its body and the rest of the file unchanged.
 */
package com.dralavo.android.audiomemos.audio;

import java.io.File;

import lombok.SneakyThrows;

class RemoveChunkTask extends ChunkRequest {

	final WaveFile wave;

	RemoveChunkTask(final WaveFile wave) {
		super();
		this.wave = wave;
	}

	@SneakyThrows
	@Override
	public Object perform(final File file) {
		if (this.wave.structureFlag) {
			throw new AudioException("File structure not supported, editing prohibitted");
		}

		if (this.wave.dirty) {
			this.wave.flush();
		}

		// Saved so the position is restored afterwards.
		final long pos = this.wave.getFilePointer();
		// count holds the tag searched for; a negative result means the chunk is absent, and then
		// nothing is written.
		final long off0 = this.wave.findChunk(this.count, false);
		if (off0 >= 0) {
			// findChunk leaves the position at the body; the tag is 8 bytes back.
			this.wave.seek(this.wave.getFilePointer() - 8);
			this.wave.writeTag(1179405394);
		}
		this.wave.seek(pos);

		return null;
	}

}
