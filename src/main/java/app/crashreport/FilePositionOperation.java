package app.crashreport;

import java.io.File;

// Reports the current position in the owner's file.
class FilePositionOperation extends FileOperation {
	final QueuedRandomFile owner;
	FilePositionOperation(QueuedRandomFile file, boolean write) {
		super(file, write);
		this.owner = file;
	}
	/**
	 * Returns the position as a Long, read from the owner's open file rather than from the
	 * argument.
	 */
	@Override
	public Object operate(File ignore) {
		try {
			return owner.file.getFilePointer();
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
