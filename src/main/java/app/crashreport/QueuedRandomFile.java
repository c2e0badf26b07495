/*
 * Wraps a RandomAccessFile so that opening, closing, reading, seeking, truncating and writing each
 * run as a task handed to a per-instance FileCoordinator. Reads and seeks go through
 * coordinator.read, while writes and length changes go through coordinator.update. Each kind of
 * call uses one cached FileOperation: its fields are set before the call, and its buffer is
 * cleared afterwards. The handle can be closed and opened again, because closing records the file
 * pointer and the next open seeks back to it. A concrete subclass supplies flush.
 */
package app.crashreport;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.Flushable;
import java.io.IOException;
import java.io.RandomAccessFile;

import lombok.SneakyThrows;

/**
 * A random access file whose operations are run through a {@link FileCoordinator}.
 */
public abstract class QueuedRandomFile implements Closeable, Flushable, RelinquishTarget
{
    protected FileCoordinator coordinator;
    RandomAccessFile file;
    private final boolean autoFlush;
    /**
     * Set by close and never cleared; ensureOpen then throws.
     */
    private boolean closed;
    private FileTask openAction;
    private FileTask closeAction;
	private String mode;
	private File target;
	/**
	 * True between openHandle and closeHandle; ensureOpen reopens the file whenever this is false.
	 */
	private boolean opened;
	/**
	 * Stays -1 until a close records the pointer.
	 */
	private long savedPosition = -1;
	/**
	 * Operation objects are built on first use and reused for every later call of the same kind.
	 */
	private FileOperation positionOperation;
	private FileOperation lengthOperation;
	private FileOperation readOperation;
	private FileOperation readFullyOperation;
	private FileOperation seekOperation;
	private FileOperation truncateOperation;
	private FileOperation writeOperation;
	private Handler workHandler;
	private Looper looper;

    public QueuedRandomFile(File file, String mode) throws IOException {
        FileCoordinator.register(this);
        this.coordinator = new FileCoordinator(this);
		// If the first open fails, releaseResources undoes the registration before the exception
		// is rethrown.
		try {
			open(file, mode, true);
		} catch (IOException e) {
			releaseResources();
			throw e;
		}
        // Set only after a successful open and always true here, so the autoFlush checks in both
        // relinquish methods pass.
        autoFlush = true;
    }

	private void open(File file, String mode, boolean isWritable) throws IOException {
		// Any open handle is scheduled for closing while getTarget still names the old file, and
		// only then are the new target and mode stored.
		scheduleClose();
		this.target = file;
		this.mode = mode;
		if (openAction == null) openAction = f -> openHandle(f);
		// isWritable reads the mode just stored; the open task uses update only when the caller
		// asks for it and the mode is not "r".
		if (isWritable && isWritable()) coordinator.update(getTarget(), openAction);
		else coordinator.read(getTarget(), openAction);
	}

	private void scheduleClose() throws IOException {
		// Nothing is scheduled when no handle exists or it is already closed.
		if (file != null && opened) {
			if (closeAction == null) closeAction = f -> closeHandle(f);
			if (isWritable()) coordinator.update(getTarget(), closeAction);
			else coordinator.read(getTarget(), closeAction);
		}
	}

	@SneakyThrows
	private Object openHandle(File file) {
		this.file = new RandomAccessFile(file, mode);
		opened = true;
		// A first open starts at offset 0, the new handle's start; a saved 0 also skips the seek,
		// since the handle already starts there.
		if (savedPosition > 0) {
			seek(savedPosition);
		}
		return null;
	}

	@SneakyThrows
	private Object closeHandle(File file) {
		// The value from getFilePointer is saved before closing so the next open can seek back to it.
		savedPosition = getFilePointer();
		// The subclass flush runs before the handle is closed.
		flush();
		this.file.close();
		opened = false;
		return null;
	}

	final void ensureOpen(boolean deferred) throws IOException {
		// deferred is passed to open as its isWritable flag, so it decides whether the reopen goes
		// through update or read.
		if (isClosed()) throw new IOException("File is closed");
		if (!opened) open(target, mode, deferred);
	}

	private void releaseResources() {
		FileCoordinator.unregister(this);
		workHandler = null;
		if (looper != null) looper.quit();
		looper = null;
	}

	public File getTarget() {
		return target;
	}

	public long getFilePointer() throws IOException {
		if (positionOperation == null) positionOperation = new FilePositionOperation(this, false);
		// The coordinator returns an Object, unboxed here to long.
		return (long) coordinator.read(getTarget(), positionOperation);
	}

	public boolean isWritable() {
		// Any mode other than exactly "r", such as "rw", counts as writable.
		return !mode.equals("r");
	}

	public long getFileLength() throws IOException {
		if (lengthOperation == null) lengthOperation = new FileLengthOperation(this, false);
		return (long) coordinator.read(getTarget(), lengthOperation);
	}

	public int readBytes(final byte[] buffer) throws IOException {
		return readBytes(buffer, 0, buffer.length);
	}

	public int readBytes(final byte[] buffer, final int offset, final int count) throws IOException {
		if (readOperation == null) readOperation = new FileReadOperation(this, false);
		// Arguments travel in the shared operation's fields; the buffer reference is cleared after
		// the call so the operation does not keep the caller's array.
		readOperation.buffer = buffer;
		readOperation.offset = offset;
		readOperation.length = count;
		Object n = coordinator.read(getTarget(), readOperation);
		readOperation.buffer = null;
		// The task's result is cast to Number and narrowed to int.
		return ((Number)n).intValue();
	}

	public void readFully(final byte[] buffer, final int offset, final int count) throws IOException {
		if (readFullyOperation == null) readFullyOperation = new FileReadFullyOperation(this, false);
		readFullyOperation.buffer = buffer;
		readFullyOperation.offset = offset;
		readFullyOperation.length = count;
		coordinator.read(getTarget(), readFullyOperation);
		readFullyOperation.buffer = null;
	}

	/**
	 * Shared 8-byte work area for the fixed-width readers and writers below; each call uses only
	 * its first 2 or 4 bytes.
	 */
	private final byte[] scratch = new byte[8];

	public int readInt() throws IOException {
		// Big-endian, unlike readLittleInt and writeInt.
		readFully(scratch, 0, 4);
		return ByteCodec.readIntBigEndian(scratch, 0);
	}

	public int readLittleInt() throws IOException {
		readFully(scratch, 0, 4);
		return ByteCodec.readIntLittleEndian(scratch, 0);
	}

	public short readLittleShort() throws IOException {
		readFully(scratch, 0, 2);
		return ByteCodec.readShortLittleEndian(scratch, 0);
	}

	public long readLong() throws IOException {
		readFully(scratch, 0, 4);
		return ByteCodec.readLongLittleEndian(scratch, 0);
	}

	/**
	 * @see #close()
	 */
	@Override
	public void relinquishLater(TaskRunner taskRunner) {
		// Only the handle is closed, not this object, so a later ensureOpen can reopen it;
		// taskRunner.execute(null) runs even when scheduling the close fails.
		if (autoFlush) {
			try {
				scheduleClose();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		taskRunner.execute(null);
	}

	@Override
	public void closeQuietly() {
		try {
			close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public Handler getHandler() {
		return workHandler;
	}

	/**
	 * @see #flush()
	 */
	@Override
	public void relinquishNow(TaskRunner taskRunner) {
		// Only flushes and leaves the handle open; skipped for read-only or closed files.
		if (autoFlush && isWritable() && !isClosed()) {
			try {
				flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		taskRunner.execute(null);
	}

	/** Close file if it's already open. */
    @Override
    public void close() throws IOException {
        // Later calls return at once; if scheduleClose throws, closed stays false and resources
        // are kept.
        if (closed) return;
        scheduleClose();
		closed = true;
		releaseResources();
    }

	public void seek(final long newPosition) throws IOException {
		if (seekOperation == null) seekOperation = new SeekFileAction(this, false);
		seekOperation.position = newPosition;
		coordinator.read(getTarget(), seekOperation);
	}

	public void setLength(final long newLength) throws IOException {
		if (truncateOperation == null) truncateOperation = new TruncateFileAction(this, true);
		// The position field carries the new length.
		truncateOperation.position = newLength;
		coordinator.update(getTarget(), truncateOperation);
	}

	@Override
	protected void finalize() throws Throwable {
		// close returns early if the file was already closed.
		close();
		super.finalize();
	}

	public void writeBytes(final byte[] buffer) throws IOException {
		writeBytes(buffer, 0, buffer.length);
	}

	public void writeBytes(final byte[] buffer, final int offset, final int count) throws IOException {
		if (writeOperation == null) writeOperation = new WriteFileAction(this, true);
		writeOperation.buffer = buffer;
		writeOperation.offset = offset;
		writeOperation.length = count;
		// Writes go through coordinator.update, the same path as the open of a writable file.
		coordinator.update(getTarget(), writeOperation);
		writeOperation.buffer = null;
	}

	public void writeTag(int v) throws IOException {
		// Big-endian, so 1 is written as 00 00 00 01, while writeInt writes 01 00 00 00.
		ByteCodec.writeIntBigEndian(v, scratch, 0);
		writeBytes(scratch, 0, 4);
	}

	public boolean isClosed() {
        return closed;
    }

	/** Dissociate with the file and close it. */
	@Override
	public void discard(final File newFile) {
		try {
			// The close is queued while getTarget still names the old file; the target changes
			// only afterwards, so a later reopen uses newFile. The object is not marked closed,
			// and if scheduling fails the target stays unchanged.
			scheduleClose();
			this.target = newFile;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeInt(int v) throws IOException {
		ByteCodec.writeIntLittleEndian(v, scratch, 0);
		writeBytes(scratch, 0, 4);
	}

	public void writeShort(short v) throws IOException {
		ByteCodec.writeShortLittleEndian(v, scratch, 0);
		writeBytes(scratch, 0, 2);
	}

	public void writeLength(long v) throws IOException {
		ByteCodec.writeLongLittleEndian(v, scratch, 0);
		writeBytes(scratch, 0, 4);
	}

	@Override
	public File getFile() {
		return getTarget();
	}

	@Override
	public abstract void flush() throws IOException;
}
