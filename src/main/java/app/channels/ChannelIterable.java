package app.channels;

/**
 * Exposes an iterator over a channel.
 */
public interface ChannelIterable {
    ChannelIterator iterator();
}
