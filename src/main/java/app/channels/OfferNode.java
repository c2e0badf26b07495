/*
 * Receive node that also takes part in the offer hand-off, with a result of OFFER_SUCCESS unless a
 * subclass overrides it.
 */
package app.channels;

import kotlinx.coroutines.internal.Symbol;

public abstract class OfferNode extends kotlinx.coroutines.channels.Receive<Object> implements Offerable {

    @Override
    public Symbol getOfferResult() {
        return ChannelSymbols.OFFER_SUCCESS;
    }
}
