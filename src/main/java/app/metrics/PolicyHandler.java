/*
 * One handler receives every frame; PolicyRecorder is the one that checks policies.
 */
package app.metrics;

/**
 * Handles each frame that reaches the PolicyModule.
 */
interface PolicyHandler {
    void handle(Frame frame);
}
