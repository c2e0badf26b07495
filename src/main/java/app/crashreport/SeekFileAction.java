/*
 * Queued file operation that moves owner.file's pointer to the inherited position, ignoring the
 * File passed to operate. An IOException is rethrown unchecked so operate keeps its signature.
 */
package app.crashreport;

import java.io.File;
import java.io.IOException;

class SeekFileAction extends FileOperation {
    final QueuedRandomFile owner;

    SeekFileAction(QueuedRandomFile xiFile, boolean xiSyncData) {
        super(xiFile, xiSyncData);
        this.owner = xiFile;
    }

    @Override
    public Object operate(File xiFile) {
        try {
            this.owner.file.seek(position);
        } catch (IOException ioe) {
            throw sneakyThrow(ioe);
        }
        return null;
    }

    // Rethrows the checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original IOException escapes unchanged.
        throw (T) thrown;
    }
}
