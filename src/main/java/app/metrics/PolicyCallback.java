/*
 * Passed to PolicyGuard.write; a null callback chooses the plain locked write instead.
 */
package app.metrics;

/**
 * Runs once the PolicyGuard has written a frame.
 */
interface PolicyCallback {
    void onComplete();
}
