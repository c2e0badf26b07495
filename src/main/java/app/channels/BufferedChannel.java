/*
 * Channel whose offer repeats the inherited offer until it succeeds or retryOffer returns null,
 * and whose buffer always reports empty.
 */
package app.channels;

public class BufferedChannel extends AbstractChannel {

    public BufferedChannel(kotlin.jvm.functions.Function1 onUndelivered) {
        super(onUndelivered);
    }

    @Override
    protected Object offerInternal(Object e) {

        Object result;
        // A result that is neither success nor failure throws; a failed offer is tried again while
        // retryOffer returns non-null, and is then reported as successful.
        do {
            result = super.offerInternal(e);
            if (result == ChannelSymbols.OFFER_SUCCESS) {
                return ChannelSymbols.OFFER_SUCCESS;
            }
            if (result != ChannelSymbols.OFFER_FAILED) {
                throw new IllegalStateException("Invalid offerInternal result " + result);
            }
        } while (retryOffer(e) != null);
        return ChannelSymbols.OFFER_SUCCESS;
    }

    @Override
    protected final boolean isBufferAlwaysEmpty() {
        return true;
    }

    @Override
    protected final boolean isBufferEmpty() {
        return true;
    }
}
