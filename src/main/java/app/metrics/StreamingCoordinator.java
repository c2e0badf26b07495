/*
 * Dispatcher that sends frames straight to its connection on the caller's thread and drops them
 * when the connection is null; post runs work inline, and dispatchNow is the same as dispatch.
 */
package app.metrics;

/**
 * The stream end of the agent: frames handed to it go out through the streaming connection, when
 * there is one.
 */
public final class StreamingCoordinator implements FrameDispatcher {
    private final StreamingConnection connection;

    StreamingCoordinator(StreamingConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void post(Runnable runnable) {
        runnable.run();
    }

    @Override
    public final void dispatch(Frame frame) {
        if (this.connection != null) {
            this.connection.send(frame);
        }
    }

    @Override
    public final void dispatchNow(Frame frame) {
        dispatch(frame);
    }
}
