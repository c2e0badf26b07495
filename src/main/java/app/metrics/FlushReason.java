/*
 * label is the readable text kept with each reason.
 */
package app.metrics;

/**
 * Why a flush frame ends the current agent file.
 */
public enum FlushReason {
    REASON_FORCE_FLUSH("Force flush");

    final String label;

    FlushReason(String label) {
        this.label = label;
    }
}
