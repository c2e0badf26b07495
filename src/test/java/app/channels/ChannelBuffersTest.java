/*
 * Unit tests for two channel buffers. The conflated one holds a single element and passes replaced
 * elements to its callback. The buffered one keeps every element in first-in, first-out order.
 */
package app.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ChannelBuffersTest {
    @Test
    public void conflatedKeepsOnlyTheLatestAndHandsOnTheDroppedOne() {
        List<Object> dropped = new ArrayList<>();
        ConflatedBuffer channel = new ConflatedBuffer(e -> { dropped.add(e); return null; });
        assertTrue(channel.offer("a"));
        assertTrue(channel.offer("b"));
        // Trace: offering a and then b replaces a, so a goes to the callback and only b is polled.
        // The next poll finds the buffer empty and returns null.
        assertEquals("b", channel.poll());
        assertNull(channel.poll());
        assertEquals(List.of("a"), dropped);
    }

    @Test
    public void bufferedDeliversEveryElementInOrder() {
        BufferedChannel channel = new BufferedChannel(null);
        for (int i = 0; i < 5; i++) {
            assertTrue(channel.offer(i));
        }
        for (int i = 0; i < 5; i++) {
            assertEquals(i, channel.poll());
        }
        // After all five elements are drained in order, poll returns null rather than blocking.
        assertNull(channel.poll());
    }
}
