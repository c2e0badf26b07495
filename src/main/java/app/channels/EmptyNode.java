/*
 * Carries a buffered value in the library's linked list; value is final, so it never changes after
 * the node is linked.
 */
package app.channels;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

/**
 * A list node holding one value; null for the shared empty node.
 */
public class EmptyNode extends LockFreeLinkedListNode {
    public final Object value;

    public EmptyNode(Object value) {
        this.value = value;
    }
}
