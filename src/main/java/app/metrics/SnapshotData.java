/*
 * Immutable holder; the constructor takes second before first, so argument order differs from
 * field order.
 */
package app.metrics;

/**
 * What a SnapshotSerializer writes: a flag, two byte arrays and an id.
 */
final class SnapshotData {
    final byte[] first;
    final byte[] second;
    final boolean enabled;
    final int id;

    SnapshotData(byte[] second, byte[] first, boolean enabled, int id) {
        this.first = first;
        this.second = second;
        this.enabled = enabled;
        this.id = id;
    }
}
