/*
 * Has only one constant, so every EventResult value is that constant.
 */
package app.flags;

/**
 * What logging an event came to.
 */
public enum EventResult {
    kFlurryEventRecorded
}
