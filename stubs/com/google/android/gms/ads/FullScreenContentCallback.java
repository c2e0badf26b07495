// Stands in for the ads SDK's FullScreenContentCallback (not served).
package com.google.android.gms.ads;

/**
 * Receives the events of a full screen ad; each does nothing unless overridden.
 */
public abstract class FullScreenContentCallback {
    /**
     * The SDK's callback also has onAdClicked and onAdImpression, which are absent here.
     */
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
