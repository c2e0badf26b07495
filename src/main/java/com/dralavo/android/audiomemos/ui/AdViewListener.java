package com.dralavo.android.audiomemos.ui;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import app.ui.AdProvider;

/**
 * Relays AdMob events to the AdView. A failed load advances to the next provider; a successful
 * load reports AdMob as loaded.
 */
class AdViewListener extends AdListener {

    final AdView adView;

    AdViewListener(final AdView adView) {
        super();
        this.adView = adView;
    }

    /**
     * Called when an ad is closed.
     */
    @Override
    public void onAdClosed() {
        // The loaded flag follows open and close: it is true while the ad is open.
        adView.setLoaded(false);
    }

    /**
     * Called when an ad request failed.
     */
    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        adView.advanceProvider(AdProvider.AdMob);
    }

    /**
     * Called when an ad is loaded and ready to be displayed.
     */
    @Override
    public void onAdLoaded() {
        adView.onProviderLoaded(AdProvider.AdMob);
    }

    /**
     * Called when an ad is opened.
     */
    @Override
    public void onAdOpened() {
        adView.setLoaded(true);
    }
}
