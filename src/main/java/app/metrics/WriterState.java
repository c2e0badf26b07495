/*
 * IDLE is the normal state; FLUSHING lasts while a file is being finished.
 */
package app.metrics;

/**
 * Whether the file writer is ending its current file.
 */
enum WriterState {
    IDLE,
    FLUSHING
}
