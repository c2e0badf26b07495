package app.crashreport;

import java.io.File;

// Reports the length of the owner's file.
class FileLengthOperation extends FileOperation {
	final QueuedRandomFile owner;
	FileLengthOperation(QueuedRandomFile file, boolean write) {
		super(file, write);
		this.owner = file;
	}
	/**
	 * Returns the length as a Long, taken from the owner's open file. The file argument is unused.
	 */
	@Override
	public Object operate(File ignore) {
		try {
			return owner.file.length();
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
