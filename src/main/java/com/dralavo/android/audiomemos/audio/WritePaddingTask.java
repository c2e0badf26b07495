/*
 * Chunk request that writes a 1179405394 chunk filling the given offset bytes at the current
 * position and returns the offset it actually used.
 */
package com.dralavo.android.audiomemos.audio;

import java.io.File;
import java.io.IOException;

class WritePaddingTask extends ChunkRequest {

	final WaveFile wave;

	WritePaddingTask(final WaveFile wave) {
		super();
		this.wave = wave;
	}

	/**
	 * Subtracts startChunkIfOdd's result from offset, writes tag 1179405394 with a body length,
	 * skips that body and returns the offset.
	 */
	@Override
	public Object perform(final File file) throws IOException {
		final int offset = this.offset - this.wave.startChunkIfOdd(true);

		this.wave.writeTag(1179405394);
		// The 8 header bytes are not counted, so offset 20 gives length 12; offsets below 8 give
		// 0.
		int value = offset - 8;
		if (value < 0) {
			value = 0;
		}
		this.wave.writeLength(value);

		// The body is skipped, not written, so its bytes keep whatever the file already held.
		this.wave.seek(this.wave.getFilePointer() + value);

		return offset;
	}
}
