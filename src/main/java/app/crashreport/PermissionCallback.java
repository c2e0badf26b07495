/*
 * Has a single method, so a lambda can serve as the callback.
 */
package app.crashreport;

/**
 * Receives whether a requested permission was granted.
 */
public interface PermissionCallback {
    void onResult(boolean granted);
}
