/*
 * EventBase writes the constant's name into each frame, so renaming a constant changes the stored
 * data.
 */
package app.metrics;

/**
 * The kind of a frame; the file writer and the policies tell frames apart by it.
 */
public enum FrameType {
    ANALYTICS_EVENT,
    ANALYTICS_ERROR,
    FLUSH_FRAME,
    EVENTS_SUMMARY,
    LAUNCH_OPTIONS,
    LOCALE,
    APP_ORIENTATION,
    API_KEY,
    NETWORK,
    USER_PROPERTY,
    SESSION_PROPERTIES_PARAMS
}
