/*
 * Queued file operation that writes length bytes of buffer, starting at offset, to owner.file,
 * ignoring the File passed to operate. An IOException is rethrown unchecked.
 */
package app.crashreport;

import java.io.File;
import java.io.IOException;

class WriteFileAction extends FileOperation {
    final QueuedRandomFile owner;

    WriteFileAction(QueuedRandomFile owner, boolean xiSyncData) {
        super(owner, xiSyncData);
        this.owner = owner;
    }

    @Override
    public Object operate(File xiFile) {
        try {
            this.owner.file.write(buffer, offset, length);
        } catch (IOException ioe) {
            throw sneakyThrow(ioe);
        }
        return null;
    }

    // Rethrows the checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Never returns. The RuntimeException return type only lets callers write throw
        // sneakyThrow(...), while the original exception propagates.
        throw (T) thrown;
    }
}
