package app.crashreport;

import java.io.File;

// Reads into the buffer from the owner's file.
class FileReadOperation extends FileOperation {
	final QueuedRandomFile owner;

	FileReadOperation(QueuedRandomFile file, boolean write) {
		super(file, write);
		this.owner = file;
	}
	/**
	 * May read fewer than length bytes. Returns the count as an Integer, or -1 at end of file.
	 */
	@Override
	public Object operate(File ignore) {
		try {
			return owner.file.read(buffer, offset, length);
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
