/*
 * Interface for a type that hands out a coroutine ChannelIterator.
 */
package app.channels;

import kotlinx.coroutines.channels.ChannelIterator;

public interface ChannelIterable {
    ChannelIterator iterator();
}
