// Stands in for the ads SDK's AdListener (not served).
package com.google.android.gms.ads;

/**
 * Receives the events of a banner {@link AdView}; each does nothing unless overridden.
 */
public abstract class AdListener {
    /**
     * The SDK's AdListener also has onAdClicked and onAdImpression, which are absent here.
     */
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
