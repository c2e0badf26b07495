/*
 * Channel that holds at most one buffered value, with every access guarded by a single
 * ReentrantLock. An offer first tries to hand the element straight to a waiting receiver taken
 * from the queue. If no receiver accepts it, or a value is already held, the element overwrites
 * the stored value and the replaced value is passed to onUndelivered. A poll returns the stored
 * value and puts the EMPTY marker back in its place.
 */
package app.channels;

import java.util.concurrent.locks.ReentrantLock;

import kotlinx.coroutines.internal.UndeliveredElementException;

public class ConflatedBuffer extends AbstractChannel {

    public ConflatedBuffer(kotlin.jvm.functions.Function1 onUndelivered) {
        super(onUndelivered);
    }

    private final ReentrantLock lock = new ReentrantLock();
    /**
     * EMPTY marks that nothing is buffered; any other content is the single held element.
     */
    private Object value = ChannelSymbols.EMPTY;

    private final UndeliveredElementException replaceValue(Object e) {
        UndeliveredElementException onUndeliveredException;
        Object previous = value;
        // The previous value goes to onUndelivered only when it was a real element and a callback
        // exists; a callback failure comes back as the return value, and offerInternal throws it
        // after the new value is already stored.
        onUndeliveredException = (previous == ChannelSymbols.EMPTY || (onUndelivered == null)) ?
                null :
                kotlinx.coroutines.internal.OnUndeliveredElementKt.callUndeliveredElementCatchingException(onUndelivered, previous, null);
        value = e;
        return onUndeliveredException;
    }

    @Override
    protected String describeState() {
        lock.lock();
        try {
            return "(value=" + value + ")";
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected Object offerInternal(Object e) {
        Offerable receive = null;
        lock.lock();
        try {
            // checkClosed runs under the lock, before any hand-off or overwrite.
            checkClosed();
            delivered: {
                // Direct hand-off is tried only while nothing is held; with a value present, the
                // new element simply replaces it.
                if (value == ChannelSymbols.EMPTY) {
                    for (;;) {
                        receive = takeNextOffer();
                        if (receive == null) break;
                        // A null token means this receiver did not accept; the loop takes the next
                        // one until takeNextOffer returns null.
                        Object token = receive.tryOffer(e, null);
                        if (token != null) {
                            break delivered;
                        }
                    }
                }
                UndeliveredElementException onUndeliveredException = replaceValue(e);
                if (onUndeliveredException != null) {
                    throw onUndeliveredException;
                }
                return ChannelSymbols.OFFER_SUCCESS;
            }
        } finally {
            lock.unlock();
        }
        // The receiver is completed outside the lock.
        receive.completeOffer(e);
        // Reached only through the break out of delivered, so receive is the receiver whose
        // tryOffer returned a token.
        return receive.getOfferResult();
    }

    @Override
    protected boolean enqueueLocked(OfferNode e) {
        // Enqueueing takes the same lock, so a receiver cannot be added between offerInternal's
        // empty check and its store.
        lock.lock();
        try {
            return super.enqueueLocked(e);
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected final boolean isBufferAlwaysEmpty() {
        return false;
    }

    @Override
    protected final boolean isBufferEmpty() {
        lock.lock();
        try {
            return value == ChannelSymbols.EMPTY;
        } finally {
            lock.unlock();
        }
    }

    @Override
    protected Object pollInternal() {
        lock.lock();
        try {
            Object value = this.value;
            // checkClosed is consulted only when nothing is held, so a value already stored is
            // still returned after the channel is closed.
            if (value == ChannelSymbols.EMPTY) {
                checkClosed();
                return ChannelSymbols.POLL_FAILED;
            }
            this.value = ChannelSymbols.EMPTY;
            return value;
        } finally {
            lock.unlock();
        }
    }
}
