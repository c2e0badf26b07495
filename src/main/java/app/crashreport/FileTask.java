/*
 * Work done on a file while its lock is held; perform returns whatever result the caller wants
 * back.
 */
package app.crashreport;

import java.io.File;
import java.io.IOException;

/**
 * An IOException thrown here reaches the caller after the file's lock is released.
 */
public interface FileTask {
	public abstract Object perform(File file) throws IOException;
}
