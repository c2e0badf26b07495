/*
 * Gives this package's buffers package-private names for the library's result symbols. Results are
 * compared by reference, so each field holds the library's own instance rather than a new Symbol.
 */
package app.channels;

import kotlinx.coroutines.channels.AbstractChannelKt;
import kotlinx.coroutines.internal.Symbol;

/**
 * The library's channel result symbols.
 */
final class ChannelSymbols {
    static final Symbol EMPTY = AbstractChannelKt.EMPTY;
    static final Symbol OFFER_SUCCESS = AbstractChannelKt.OFFER_SUCCESS;
    static final Symbol OFFER_FAILED = AbstractChannelKt.OFFER_FAILED;
    static final Symbol POLL_FAILED = AbstractChannelKt.POLL_FAILED;

    private ChannelSymbols() {}
}
