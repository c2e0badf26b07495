package app.channels;

import kotlinx.coroutines.internal.LockFreeLinkedListNode;

/**
 * The list node that marks a closed channel.
 */
public class ClosedNode extends LockFreeLinkedListNode {
}
