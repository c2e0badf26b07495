package app.channels;

import kotlinx.coroutines.internal.f0_2;

public abstract class OfferNode extends kotlinx.coroutines.internal.q_2 implements Offerable {

    /**
     * Always reports success; this class supplies no other result.
     */
    @Override
    public f0_2 getOfferResult() {
        return ChannelSymbols.OFFER_SUCCESS;
    }
}
