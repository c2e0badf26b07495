/*
 * Immutable holder for a single int count, set at construction.
 */
package app.metrics;

public final class CountHolder {
    public final int value;

    public CountHolder(int value) {
        this.value = value;
    }
}
