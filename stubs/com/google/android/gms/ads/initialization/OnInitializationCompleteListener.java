// Stands in for the ads SDK's OnInitializationCompleteListener (not served).
package com.google.android.gms.ads.initialization;

/**
 * Told when the ads SDK has been initialised.
 */
public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus status);
}
