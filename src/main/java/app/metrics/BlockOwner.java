/*
 * A plain mutable holder with no locking of its own; the HashSet is not synchronized, so callers
 * must serialize access to it.
 */
package app.metrics;

import android.os.CancellationSignal;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the ids of the blocks in progress, and what to call when one is cancelled.
 */
final class BlockOwner {
    final Set<String> inProgressBlocks = new HashSet<>();
    CancellationSignal.OnCancelListener callback;
    String tag;
}
