/*
 * Pairs a frame with its dispatcher module; both fields are public and mutable.
 */
package app.metrics;

public final class FrameRequest {
    public Frame frame;
    public FrameDispatcher module;

    FrameRequest(FrameDispatcher module, Frame frame) {
        this.module = module;
        this.frame = frame;
    }
}
