package app.crashreport;

import java.io.File;

// Fills the buffer completely from the owner's file.
class FileReadFullyOperation extends FileOperation {
	final QueuedRandomFile owner;

	FileReadFullyOperation(QueuedRandomFile file, boolean write) {
		super(file, write);
		this.owner = file;
	}
	/**
	 * Blocks until length bytes fill buffer from start. If the file ends first, the EOFException
	 * escapes unchecked.
	 */
	@Override
	public Object operate(File ignore) {
		try {
			owner.file.readFully(buffer, offset, length);
			return null;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
