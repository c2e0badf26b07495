/*
 * Two-step hand-off contract: tryOffer returns a token or null, completeOffer finishes,
 * getOfferResult reports the outcome.
 */
package app.channels;

import kotlinx.coroutines.internal.Symbol;

public interface Offerable {
    Symbol tryOffer(Object value, kotlinx.coroutines.internal.LockFreeLinkedListNode.PrepareOp condAdd);
    void completeOffer(Object value);
    Object getOfferResult();
}
