/*
 * Base for a reusable task bound to a QueuedRandomFile. Callers fill the public buffer, offset,
 * length and position fields, then perform ensures the file is open before running operate. When
 * deferOpen is false, the constructor already tries to open the file.
 */
package app.crashreport;

import java.io.File;
import java.io.IOException;

import lombok.SneakyThrows;

abstract class FileOperation implements FileTask {
    final QueuedRandomFile randomFile;
    public int length;
    public long position;
    public int offset;
    public byte[] buffer;
    private final boolean deferOpen;

    public FileOperation(QueuedRandomFile randomFile, boolean deferOpen) {
        this.randomFile = randomFile;
        this.deferOpen = deferOpen;
        if (!deferOpen) {
            try {
                randomFile.ensureOpen(true);
            } catch (IOException e) {
                // ignored; the file is opened again before the operation runs
            }
        }
    }

    @SneakyThrows
    @Override
    public Object perform(File file) {
        // ensureOpen throws IOException on a closed file; SneakyThrows lets that checked exception
        // escape perform.
        randomFile.ensureOpen(deferOpen);
        return operate(file);
    }

    public abstract Object operate(File file);
}
