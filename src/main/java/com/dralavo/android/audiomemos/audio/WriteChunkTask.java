/*
 * Chunk request that stores data as the body of the chunk tagged count in a WaveFile. After
 * pending writes are flushed, it finds the chunk and either appends a new one or rewrites its size
 * and fits the new body into the old body plus any directly following 1179405394 chunks. When that
 * space is too small, the rest of the file is moved; when it is larger, the gap is truncated or
 * padded. The RIFF header is rewritten last and the file position is restored.
 */
package com.dralavo.android.audiomemos.audio;

import android.util.Log;

import java.io.File;

import lombok.SneakyThrows;

class WriteChunkTask extends ChunkRequest {

	final WaveFile wave;

	WriteChunkTask(final WaveFile wave) {
		super();
		this.wave = wave;
	}

	/**
	 * Writes data as the body of chunk count: appended when absent, otherwise resized in place by
	 * moving or padding what follows. The position is restored afterwards.
	 */
	@SneakyThrows
	@Override
	public Object perform(final File file) {
		// Refused before anything is read or written when structureFlag is set.
		if (this.wave.structureFlag) {
			throw new AudioException("File structure not supported, editing prohibitted");
		}

		// Pending writes are flushed so the chunk search and getFileLength see them.
		if (this.wave.dirty) {
			this.wave.flush();
		}

		final long pos = this.wave.getFilePointer();
		// A negative value means the chunk is absent; otherwise off0 is used below as the old body
		// length, skipped past and then grown into the available space.
		long off0 = this.wave.findChunk(this.count, false);

		// Chunk absent: append at getFileLength(), the end of the file, starting at an even offset.
		if (off0 < 0) {
			this.wave.seek(this.wave.getFileLength());
			this.wave.startChunkIfOdd(true);
			this.wave.writeTag(this.count);
			this.wave.writeLength(this.data.length);
		}
		else {
			// findChunk leaves the position at the body; the size field is the 4 bytes before it.
			this.wave.seek(this.wave.getFilePointer() - 4);
			this.wave.writeLength(this.data.length);

			// off1 is where the body starts; off0 becomes the space available for the new data.
			final long off1 = this.wave.getFilePointer();
			// Skip the old body, including its pad byte.
			this.wave.skipBytes(this.wave.alignToEven(off0));

			// Following chunks are inspected only if at least a 4-byte tag fits after the old
			// body.
			if (this.wave.getFilePointer() + 4 <= this.wave.getFileLength()) {
				// Each following 1179405394 chunk adds its size, padded to even, plus its 8-byte header
				// to the space, e.g. body 100 and such a chunk of 20 give 128.
				int ts = this.wave.readInt(); // tag
				final long ee = this.wave.getFileLength();

				// filler chunks that follow add to the available space
				while (ts == 1179405394 && this.wave.getFilePointer() < ee) {
					long size = this.wave.readLong();
					// A negative size is logged and treated as 0, so only the 8 header bytes count
					// toward the space.
					if (size < 0) {
						Log.w("RandomAccessWavFile", "Audio file corrupted");
						size = 0;
					}
					this.wave.skipBytes(this.wave.alignToEven(size));
					off0 += this.wave.alignToEven(size) + 8;

					// At the end of the file the loop stops with ts still 1179405394, so no rewind
					// happens below.
					if (this.wave.getFilePointer() < ee) {
						ts = this.wave.readInt();
					}
					else {
						break;
					}
				}

				if (ts != 1179405394) {
					// Step back over the non-1179405394 tag just read so it is not overwritten.
					this.wave.seek(this.wave.getFilePointer() - 4); // rewind
				}
			}

			// Space minus new length: 128 available and 100 written leaves 28.
			final long spare = off0 - this.data.length;

			// new data is larger, or smaller by less than a filler chunk's 8-byte header: move the
			// rest of the file to the end of the new data
			if (spare < 8 && off0 + off1 < this.wave.getFileLength()) {
				final byte[] buffer = new byte[(int) (this.wave.getFileLength() - this.wave.getFilePointer())];
				// Following bytes are read in one block, so moving them forward overwrites none not
				// yet read, and copied to the even-aligned end of the new data.
				long doff = this.wave.alignToEven(this.data.length + off1);
				final long de = this.wave.getFileLength();
				while (this.wave.getFilePointer() < de) {
					final int b = this.wave.readBytes(buffer);
					final long ce = this.wave.getFilePointer();
					this.wave.seek(doff);
					this.wave.writeBytes(buffer, 0, b);
					// doff follows each write, so a later pass continues where the previous one
					// ended.
					doff = this.wave.getFilePointer();
					this.wave.seek(ce);
				}
				// Cuts whatever lay past the moved bytes, which matters when the new data ends
				// before the old space did.
				this.wave.setLength(doff);
			}

			// new data is smaller: truncate or fill the remaining space
			else if (spare > 0) {
				// If the chunk ended the file, shrink the file; otherwise pad the gap so later
				// chunks stay where they are.
				final long de = this.wave.getFileLength();
				// Example: body at 40, space 128 and file length 168 give 168, so the file is cut
				// to 40 plus the new data length, 140 for 100 bytes.
				if (off1 + off0 >= de) {
					this.wave.setLength(this.data.length + off1);
				}
				else {
					this.wave.seek(this.data.length + off1);
					// Reached only with spare of at least 8, since a smaller spare inside the file
					// took the move branch.
					this.wave.writePadding((int) spare);
				}
			}

			// Back to the body start to write the data.
			this.wave.seek(off1);
		}

		// Written right after the appended header, or from off1 when the chunk already existed.
		this.wave.writeBytes(this.data, 0, this.data.length);
		// Runs after every write, whether the file grew, shrank or kept its length.
		this.wave.writeRiffHeader(true);
		this.wave.seek(pos);

		return null;
	}

}
