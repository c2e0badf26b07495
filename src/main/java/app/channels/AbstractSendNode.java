/*
 * Abstract linked-list node for a pending sender, with a two-step resume (tryResume, then resume),
 * a no-op onClosed hook, and its value.
 */
package app.channels;

import kotlinx.coroutines.internal.Symbol;

/**
 * Represents an offer attempt.
 */
public abstract class AbstractSendNode extends kotlinx.coroutines.internal.LockFreeLinkedListNode {
    public abstract Symbol tryResume(kotlinx.coroutines.internal.LockFreeLinkedListNode.PrepareOp condAdd);
    public abstract void resume();
    public void onClosed() {}

    public abstract Object getValue();
}
