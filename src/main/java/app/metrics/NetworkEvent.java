/*
 * Wraps a NetworkState in an EventBase frame whose getType always reports FrameType.NETWORK.
 */
package app.metrics;

/**
 * Frame of type NETWORK that wraps a network state.
 */
public final class NetworkEvent extends EventBase {
    public NetworkEvent(NetworkState networkState) {
        super(networkState);
    }

    @Override
    public final FrameType getType() {
        return FrameType.NETWORK;
    }
}
