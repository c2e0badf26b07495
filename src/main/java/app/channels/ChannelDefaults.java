/*
 * Shared channel singletons: a public empty node built with null, a closed node behind a getter,
 * and an identity function.
 */
package app.channels;

public abstract class ChannelDefaults {

    public static final EmptyNode EMPTY_NODE = new EmptyNode(null);

    private static final ClosedNode closedNode = new ClosedNode();

    public static final ClosedNode getClosedNode() {
        return closedNode;
    }

    public static Object identity(Object it) {
        return it;
    }
}
