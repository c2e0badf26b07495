package app.channels;

import kotlinx.coroutines.internal.f0_2;

public interface Offerable {
    /**
     * tryOffer returns null when the offer is not taken; completeOffer finishes an accepted one.
     */
    f0_2 tryOffer(Object value, kotlinx.coroutines.internal.o_2 condAdd);
    void completeOffer(Object value);
    Object getOfferResult();
}
