/*
 * Reads and writes a WAV file through tasks handed to a coordinator: update for changes, read for
 * lookups. Each task is built once on first use and reused, with its arguments placed in its
 * fields. Opening a non-empty file schedules header parsing. The parse checks the RIFF and WAVE
 * ids and the RIFF size, reads the fmt chunk into the format, then finds the data chunk and
 * records its offset and length. An empty writable file instead gets a fresh header with
 * zero-length data. locked marks the header as known: ensureHeaderParsed reparses while it is
 * clear, and relinquishLater clears it.
 */
package com.dralavo.android.audiomemos.audio;

import app.crashreport.FileTask;
import app.crashreport.TaskRunner;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Random-access WAV file with RIFF chunk navigation.
 */
public class WaveFile extends RandomAccessAudioFile {
    // File position where the audio data chunk starts
    long dataOffset;

    // Size of the RIFF chunk as stored in the file header
    long riffSize;

    // Length of the audio data chunk
    long dataLength;

    // True if another RIFF section follows the first one
    boolean structureFlag;

    // True once the header has been read or initialised
    private boolean locked;

    // Chunk ids known to this file
    private final Set knownChunkIds = new HashSet();

    // Buffered data, written to the file by flushCache()
    byte[] cache;
    boolean cacheValid;
    // Whether the file needs to be written back on flush
    boolean dirty;

    // Opens an existing file or prepares a new one
    public WaveFile(File file, boolean writable, AudioSettings format)
            throws IOException {
        super(file, writable, format);
        knownChunkIds.add(1718449184); // 'fmt '
        knownChunkIds.add(1179405394); // 'FLLR'
        knownChunkIds.add(1684108385); // 'data'
        // If file exists and not empty
        if (getFileLength() > 0)
            // Read its format
            scheduleHeaderRead();
        else if (isWritable())
            // New file: initialise its header
            scheduleFormatRead();
    }

    private void scheduleFormatRead() throws IOException {
        if (newFileInit == null) {
            newFileInit = file -> { return initNewFile(file); };
        }
        coordinator.update(getTarget(), newFileInit);
    }

    private FileTask newFileInit;

    /**
     * Pending changes are written back before the cache is dropped and the file closed.
     */
    @Override
    public void close() throws IOException {
        flush();
        cache = null;
        super.close();
    }

    /**
     * Clearing locked makes the next ensureHeaderParsed read the header again.
     */
    @Override
    public void relinquishLater(TaskRunner runner) {
        locked = false;
        super.relinquishLater(runner);
    }

    // If the file was modified, write it back
    @Override
    public void flush() throws IOException {
        // Nothing is written when the file is unchanged; otherwise finishWrite runs as an update
        // task.
        if (dirty) {
            if (finishWriter == null) {
                finishWriter = file -> { return finishWrite(file); };
            }
            coordinator.update(getTarget(), finishWriter);
        }
    }

    private FileTask finishWriter;

    /**
     * Data chunk length divided by the byte rate; for example, 88200 data bytes at 44100 bytes per
     * second give 2.0 s.
     */
    @Override
    public double getDurationSeconds() throws IOException {
        ensureHeaderParsed(true);
        return (double) dataLength / getFormat().getBytesPerSecond();
    }

    /**
     * Pointer positions before the data chunk count as 0 and positions past its end count as its
     * end, so the result lies between 0 and the duration.
     */
    @Override
    public double getPositionSeconds() throws IOException {
        ensureHeaderParsed(true);
        long position = getFilePointer();

        if (position < dataOffset) {
            return 0;
        }
        else if (position > dataOffset + dataLength) {
            position = dataOffset + dataLength;
        }
        return (double) (position - dataOffset)
                / (double) getFormat().getBytesPerSecond();
    }

    @Override
    public void updateFormat() throws IOException {
        if (formatWriter == null) {
            formatWriter = file -> { return rewriteFormatChunk(file); };
        }
        coordinator.update(getTarget(), formatWriter);
    }

    private FileTask formatWriter;

    /**
     * Shortens the request so it never reads past the data chunk. Example with dataOffset 44 and
     * dataLength 1000: a pointer of 1000 with 100 bytes requested gives an excess of 56, so 44
     * bytes are read up to offset 1044. A pointer of 1100 gives 156, more than requested, so
     * nothing is read.
     */
    @Override
    public int read(byte[] buffer, int bufOffset, int bufLength) throws IOException {
        long remaining = getFilePointer() - dataOffset + bufLength - dataLength;
        if (remaining > 0) {
            if (remaining > bufLength) {
                bufLength = 0;
            } else {
                bufLength -= remaining;
            }
        }
        return readBytes(buffer, bufOffset, bufLength);
    }

    /**
     * Negative times clamp to 0, and the byte offset is rounded down to a whole sample frame
     * before dataOffset is added; for example, 10 bytes with 4 bytes per sample becomes 8.
     */
    @Override
    public void seekSeconds(double seconds) throws IOException {
        ensureHeaderParsed(true);
        if (seconds < 0) seconds = 0;

        double bytes = seconds * getFormat().getBytesPerSecond();
        long alignedBytes = (long) (bytes - bytes % getFormat().bytesPerSample);
        seek(alignedBytes + dataOffset);
    }

    public void seekToDataEnd() throws IOException {
        ensureHeaderParsed(true);
        seek(dataOffset + dataLength);
    }

    // Advances the file pointer, clamped to the file end; returns the bytes skipped
    public long skipBytes(long n) throws IOException {
        // Example: with length 1000, pointer 990 and n 50, the pointer lands at 1000 and 10 is
        // returned.
        long pos = getFilePointer() + n;
        if (pos > getFileLength()) {
            pos = getFileLength();
            n = pos - getFilePointer();
        }
        seek(pos);
        return n;
    }

    // Queues a write of the buffer
    @Override
    public void write(byte[] buffer, int bufOffset, int bufLength) throws IOException {
        // A single task object carries the buffer, offset and length, overwritten on each call.
        // Built with flushOnRead set, it parses the header as an update when it runs rather than
        // when it is created.
        if (writeDataTask == null) {
            writeDataTask = new WriteDataTask(this, true);
        }
        writeDataTask.data = buffer;
        writeDataTask.length = bufLength;
        writeDataTask.offset = bufOffset;
        coordinator.update(getTarget(), writeDataTask);
    }

    private AbstractChunkParser writeDataTask;

    /**
     * The chunk id travels in the count field, and the coordinator's result is returned as the
     * chunk bytes.
     */
    public byte[] readChunk(int chunkId) throws IOException {
        if (readChunkTask == null) {
            readChunkTask = new ReadChunkTask(this);
        }
        readChunkTask.count = chunkId;
        return (byte[])coordinator.read(getTarget(), readChunkTask);
    }

    private ChunkRequest readChunkTask;

    public void writeChunk(int chunkId, byte[] data) throws IOException {
        if (writeTask == null) {
            writeTask = new WriteChunkTask(this);
        }
        writeTask.count = chunkId;
        writeTask.data = data;
        coordinator.update(getTarget(), writeTask);
    }
    private ChunkRequest writeTask;

    /**
     * Returns the padding bytes skipped, 0 or 1, since RIFF chunks start on even offsets. An odd
     * position is an error unless padOdd is set.
     */
    final int startChunkIfOdd(boolean padOdd) throws IOException {
        long position = getFilePointer();

        // If current position is odd
        if (position % 2 != 0) {
            if (!padOdd)
                // Incorrect file structure
                throw new AudioException(
                        "Can only start a chunk on even positions");
            // Move to even position
            seek(position + 1);
            return 1;
        }
        return 0;
    }

    /**
     * Rounds odd sizes up: 7 becomes 8 and 8 stays 8.
     */
    final long alignToEven(long n) {
        return n % 2 != 0 ? n + 1 : n;
    }

    final void scheduleDataRead() throws IOException {
        if (dataCacheTask == null) {
            // With flushOnRead false, the task's constructor parses the header at once and ignores
            // any IOException; when it runs, it parses again only as a read.
            dataCacheTask = new WavDataBuffer(this, false);
        }
        coordinator.read(getTarget(), dataCacheTask);
    }
    private AbstractChunkParser dataCacheTask;

    private void scheduleHeaderRead() throws IOException {
        if (headerReader == null) {
            headerReader = file -> { return parseHeaderChunks(file); };
        }
        coordinator.read(getTarget(), headerReader);
    }
    private FileTask headerReader;

    /**
     * Does nothing once locked or after close. Otherwise the parse runs as an update when asWrite
     * is set and the file is writable, and as a read in every other case.
     */
    final void ensureHeaderParsed(boolean asWrite) throws IOException {
        if (!locked && !isClosed()) {
            if (formatReader == null) {
                formatReader = file -> { return readFormatChunk(file); };
            }
            // If need write, execute it as write
            if (asWrite && isWritable())
                coordinator.update(getTarget(), formatReader);
            else
                coordinator.read(getTarget(), formatReader);
        }
    }

    private FileTask formatReader;

    private void writeFormatChunk(boolean val) throws IOException {
        if (formatChunkTask == null) {
            formatChunkTask = new WriteFormatChunkTask(this);
        }
        formatChunkTask.flag = val;
        coordinator.update(getTarget(), formatChunkTask);
    }
    private ChunkRequest formatChunkTask;

    private void writeDataHeader(boolean val) throws IOException {
        if (dataHeaderTask == null) {
            dataHeaderTask = new WriteDataHeaderTask(this);
        }
        dataHeaderTask.flag = val;
        coordinator.update(getTarget(), dataHeaderTask);
    }
    private ChunkRequest dataHeaderTask;

    public void removeChunk(int chunkId) throws IOException {
        if (removeChunkTask == null) {
            removeChunkTask = new RemoveChunkTask(this);
        }
        removeChunkTask.count = chunkId;
        coordinator.update(getTarget(), removeChunkTask);
    }
    private ChunkRequest removeChunkTask;

    final void writeRiffHeader(boolean val) throws IOException {
        if (writeRiffHeaderTask == null) {
            writeRiffHeaderTask = new WriteRiffHeaderTask(this);
        }
        writeRiffHeaderTask.flag = val;
        coordinator.update(getTarget(), writeRiffHeaderTask);
    }
    private ChunkRequest writeRiffHeaderTask;

    final int writePadding(int offset) throws IOException {
        if (paddingTask == null) {
            paddingTask = new WritePaddingTask(this);
        }
        paddingTask.offset = offset;
        return ((Number)coordinator.update(getTarget(), paddingTask)).intValue();
    }
    private ChunkRequest paddingTask;

    /**
     * The id and skip flag travel in the count and flag fields. The returned long is the chunk
     * length, with the pointer at the start of the chunk body, as parseHeaderChunks relies on.
     */
    final long findChunk(int id, boolean skip) throws IOException {
        if (findChunkTask == null) {
            findChunkTask = new WavChunkSeeker(this);
        }
        findChunkTask.count = id;
        findChunkTask.flag = skip;
        return (long)coordinator.read(getTarget(), findChunkTask);
    }
    private ChunkRequest findChunkTask;

    /**
     * The pointer is saved and restored around the header rewrite so callers keep reading or
     * writing where they were.
     */
    private Object rewriteFormatChunk(File file) throws IOException {
        long pos = getFilePointer();
        writeFormatChunk(false);
        seek(pos);
        return null;
    }

    /**
     * Writes the data chunk header, then any buffered data, then the RIFF header, and marks the
     * file clean. The pointer is saved and restored around these steps.
     */
    private Object finishWrite(File f) throws IOException {
        long pos = getFilePointer();
        writeDataHeader(false);
        flushCache();
        writeRiffHeader(true);
        dirty = false;
        cacheValid = true;
        cache = null;
        seek(pos);
        return null;
    }

    // Write buffered data to the file
    private void flushCache() throws IOException {
        if (cache != null) {
            if (flushTask == null) {
                flushTask = new WavRestoreWriter(this, true);
            }
            coordinator.update(getTarget(), flushTask);
        }
    }
    private AbstractChunkParser flushTask;

    private Object readFormatChunk(File file) throws IOException {
        long pos = getFilePointer();
        scheduleHeaderRead();
        seek(pos);
        return null;
    }

    /**
     * locked is set first, so any ensureHeaderParsed reached from the nested tasks returns at once
     * instead of starting the parse again.
     */
    private Object parseHeaderChunks(File f) throws IOException {
        locked = true;
        scheduleFileIdRead();
        scheduleFmtFieldsRead();
        cacheValid = true;
        // Locate the 'data' chunk and place the pointer at its start
        dataLength = findChunk(1684108385, false);
        seek(dataOffset = getFilePointer());

        dirty = false;
        cacheValid = true;
        cache = null;

        // A file with a second RIFF section can be read but is refused for writing.
        if (isWritable() && structureFlag)
            throw new AudioException("File structure not supported, editing prohibitted");
        return null;
    }

    // Sets up the header of a new, empty file
    private Object initNewFile(File f) throws IOException {
        // locked is set first here too, for the same reason as in parseHeaderChunks. The order is
        // RIFF header, fmt chunk, padding, then a data header for zero bytes; cacheValid stays
        // false since no data has been read.
        locked = true;
        riffSize = 4088;
        writeRiffHeader(false);
        writeFormatChunk(true);
        writePadding(4052);
        // Audio data length is zero as nothing was written yet
        dataLength = 0;
        writeDataHeader(true);
        dirty = false;
        cacheValid = false;
        cache = null;
        return null;
    }

    // Checks the 'RIFF' and 'WAVE' ids and reads the RIFF size
    private Object readFileId(File f) throws IOException {
        // The RIFF size is read between the two id checks, and it can move the pointer, so the
        // pointer is set to 8 again before the form type is read.
        seek(0);
        if (readInt() != 1380533830) { // 'RIFF'
            throw new AudioException("File header is invalid");
        }
        readRiffHeader();
        seek(8);
        if (readInt() != 1463899717) { // 'WAVE'
            throw new AudioException("File header is invalid");
        }
        return null;
    }

    private Object readFmtFields(File file) throws IOException {
        // Locate the 'fmt ' chunk
        if (findChunk(1718449184, false) != 16) {
            // Only a 16-byte fmt chunk is accepted; larger fmt variants are rejected as corrupted.
            throw new AudioException("Audio file corrupted");
        }

        AudioSettings config = getFormat();
        // Read the fmt chunk
        readLittleShort(); // format code
        config.channels = readLittleShort();
        config.sampleRate = readLittleInt();
        readLittleInt(); // byte rate
        readLittleShort(); // block align
        config.bitsPerSample = readLittleShort();
        // Bytes per frame round up to whole bytes: 16-bit stereo gives (32 + 7) / 8 = 4, and
        // 12-bit mono gives (12 + 7) / 8 = 2.
        config.bytesPerSample = (config.bitsPerSample * config.channels + 7) / 8;
        config.segmentCount = 1;
        config.frameSize = config.bytesPerSample;

        return null;
    }

    /**
     * The stated size should equal the file length minus the 8 bytes of id and size field.
     * Otherwise, if a 12-byte section header fits after the stated end, the id there is checked:
     * another 'RIFF' sets structureFlag and keeps the stated size, and anything else falls back to
     * the file length. Example with a 1000-byte file: a stated 992 is kept, 500 leads to a check
     * at offset 508, and 990 becomes 992.
     */
    private Object readRiffSize(File file) throws IOException {
        // Read size of the RIFF section (recorded in file header)
        seek(4);
        long proposedEnd = readLong();
        if (proposedEnd != getFileLength() - 8) {
            // If the file contains more than nested section
            if (proposedEnd <= getFileLength() - 8 - 12) {
                seek(proposedEnd + 8);    // to following section
                // If subsequent section also starts with 'RIFF'
                if (readInt() == 1380533830)
                    structureFlag = true;
                else
                    proposedEnd = getFileLength() - 8;
            } else
                proposedEnd = getFileLength() - 8;
        }
        riffSize = proposedEnd;
        return null;
    }


    private void scheduleFmtFieldsRead() throws IOException {
        if (fmtFieldsReader == null) {
            fmtFieldsReader = file -> { return readFmtFields(file); };
        }
        coordinator.read(getTarget(), fmtFieldsReader);
    }
    private FileTask fmtFieldsReader;

    private void scheduleFileIdRead() throws IOException {
        if (fileIdReader == null) {
            fileIdReader = file -> { return readFileId(file); };
        }
        coordinator.read(getTarget(), fileIdReader);
    }
    private FileTask fileIdReader;

    private void readRiffHeader() throws IOException {
        if (riffSizeReader == null) {
            riffSizeReader = file -> { return readRiffSize(file); };
        }
        coordinator.read(getTarget(), riffSizeReader);
    }

    private FileTask riffSizeReader;
}
