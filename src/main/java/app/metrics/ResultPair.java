/*
 * Immutable pair of a success flag and a relinquish callback, both set at construction.
 */
package app.metrics;

public final class ResultPair {
    public final boolean success;
    public final RelinquishCallback result;

    public ResultPair(boolean success, RelinquishCallback result) {
        this.success = success;
        this.result = result;
    }
}
