/*
 * Adapts the library's coroutine channel for the buffers in this package. Both full-buffer checks
 * answer false, so the base never treats the buffer as full. The protected helpers wrap base
 * operations under the names the buffers call: takeNextOffer exposes a waiting receiver as an
 * Offerable, enqueueLocked and retryOffer pass through to the base's enqueue and buffered send,
 * and checkClosed turns a closed-for-send state into an exception.
 */
package app.channels;

import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.channels.Closed;
import kotlinx.coroutines.channels.ReceiveOrClosed;
import kotlinx.coroutines.internal.LockFreeLinkedListNode;
import kotlinx.coroutines.internal.Symbol;

/**
 * Base of the channel buffers: the library's channel, never full, under the names the buffers
 * call. A closed channel makes checkClosed throw its send exception.
 */
public abstract class AbstractChannel extends kotlinx.coroutines.channels.AbstractChannel<Object> {
    /**
     * Holds the same handler reference that the base class receives, so subclasses can reach it.
     */
    protected final Function1 onUndelivered;

    public AbstractChannel(Function1 onUndelivered) {
        super(onUndelivered);
        this.onUndelivered = onUndelivered;
    }

    @Override
    protected boolean isBufferAlwaysFull() {
        return false;
    }

    @Override
    protected boolean isBufferFull() {
        return false;
    }

    /**
     * Subclasses override this to show their buffer contents in the channel's debug string; the
     * empty default adds nothing.
     */
    protected String describeState() {
        return "";
    }

    @Override
    protected String getBufferDebugString() {
        return describeState();
    }

    /**
     * Call this before accepting a value. When the channel is closed for send, it throws the close
     * cause's send exception, which is a ClosedSendChannelException when the channel was closed
     * without a cause.
     */
    protected void checkClosed() {
        Closed<?> closed = getClosedForSend();
        if (closed != null) {
            throw (RuntimeException) closed.getSendException();
        }
    }

    /**
     * Takes the first waiting receiver off the queue, or null when none waits.
     */
    protected Offerable takeNextOffer() {
        // The base can hand back a Closed token instead of a waiting receiver; both are
        // ReceiveOrClosed, so the adapter wraps either one the same way.
        ReceiveOrClosed<Object> receive = takeFirstReceiveOrPeekClosed();
        return receive == null ? null : new Offerable() {
            // tryOffer must come first, because the library's receivers pass a value on in
            // completeOffer only after tryOffer returned a token for it.
            @Override
            public Symbol tryOffer(Object value, LockFreeLinkedListNode.PrepareOp condAdd) {
                return receive.tryResumeReceive(value, condAdd);
            }

            @Override
            public void completeOffer(Object value) {
                receive.completeResumeReceive(value);
            }

            @Override
            public Object getOfferResult() {
                return receive.getOfferResult();
            }
        };
    }

    protected boolean enqueueLocked(OfferNode e) {
        return super.enqueueReceiveInternal(e);
    }

    /**
     * Buffers e; returns null once buffered, or the receiver that appeared meanwhile.
     */
    protected Object retryOffer(Object e) {
        return sendBuffered(e);
    }
}
