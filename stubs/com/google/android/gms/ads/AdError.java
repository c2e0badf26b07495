// Stands in for the ads SDK's AdError (not served).
package com.google.android.gms.ads;

/**
 * An error code with its message.
 */
public class AdError {
    /**
     * Unlike the SDK's AdError, this one has no domain and no getters, so the code and message
     * cannot be read back.
     */
    private final int code;
    private final String message;

    public AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
