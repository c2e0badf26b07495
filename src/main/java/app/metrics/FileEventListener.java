/*
 * The closed file arrives as its name in a String.
 */
package app.metrics;

/**
 * Hears of files a FileWatcher sees closed after writing.
 */
public interface FileEventListener {
    void onFileClosed(String file);
}
