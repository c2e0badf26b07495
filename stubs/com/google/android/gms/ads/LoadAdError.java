// Stands in for the ads SDK's LoadAdError (not served).
package com.google.android.gms.ads;

/**
 * Why an ad failed to load.
 */
public class LoadAdError extends AdError {
    /** The request was invalid, e.g. its ad unit id is malformed. */
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /**
     * Null when the ad unit id is well formed ("ca-app-pub-" digits "/" digits), otherwise the
     * error the load of an ad with that id ends in.
     */
    public static LoadAdError checkAdUnitId(String adUnitId) {
        // The SDK's LoadAdError has no public method like this one.
        if (adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+")) {
            return null;
        }
        return new LoadAdError(ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: " + adUnitId);
    }
}
