/*
 * Contract for handing runnables and frames to a dispatcher, with a separate immediate dispatch
 * for frames.
 */
package app.metrics;

public interface FrameDispatcher {
    void post(Runnable runnable);

    void dispatch(Frame frame);

    void dispatchNow(Frame frame);
}
