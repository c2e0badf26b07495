/*
 * Moves to the end of the wave data, calls startChunkIfOdd, then writes back any bytes held in the
 * wave's cache, such as those saved by WavDataBuffer.
 */
package com.dralavo.android.audiomemos.audio;

import java.io.File;
import java.io.IOException;

class WavRestoreWriter extends AbstractChunkParser {

	final WaveFile wave;

	WavRestoreWriter(final WaveFile wave, final boolean flag) {
		super(wave, flag);
		this.wave = wave;
	}

	@Override
	public Object rewrite(final File file) throws IOException {
		this.wave.seekToDataEnd();
		this.wave.startChunkIfOdd(true);

		// With no cache set, only the seek and startChunkIfOdd take effect.
		if (this.wave.cache != null) {
			this.wave.writeBytes(this.wave.cache);
		}

		return null;
	}

}
