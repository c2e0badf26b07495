package app.metrics;

/**
 * Pairs a frame with its host; both fields are public and reassignable.
 */
public final class FrameRequest {
    public Frame frame;
    public BufferHost module;

    FrameRequest(BufferHost module, Frame frame) {
        this.module = module;
        this.frame = frame;
    }
}
