/*
 * create reads the static eventCount at call time, so each frame holds the count as it was when
 * the frame was created.
 */
package app.metrics;

/**
 * The counter frame that opens each agent file: how many events the agent has written before it.
 */
abstract class CounterFrames {
    static int eventCount;

    static Frame create() {
        return new EventsSummaryFrame(new EventCountFrame(eventCount, true));
    }
}
