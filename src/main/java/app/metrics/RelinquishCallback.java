package app.metrics;

/**
 * What a ResultPair carries with its success flag.
 */
public interface RelinquishCallback {
}
