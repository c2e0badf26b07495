package com.dralavo.android.audiomemos.ui;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.interstitial.InterstitialAd;

/**
 * Callbacks for one interstitial. Each checks that its ad is still the manager's current ad, so
 * events from a replaced ad change nothing.
 */
class InterstitialContentCallback extends FullScreenContentCallback
{
	final InterstitialLoadCallback owner;
	
	final InterstitialAd ad;
	
	InterstitialContentCallback(InterstitialLoadCallback owner, InterstitialAd ad) {
		this.owner = owner;
		this.ad = ad;
	}

	@Override
	/**
	 * Called when a fullscreen content has been dismissed.
	 */
	public void onAdDismissedFullScreenContent() {
		// Set the ad reference to null so you don't show the ad a second time.
		if (ad != owner.owner.interstitialAd)
			return;
		// Clearing the showing flag and the ad lets loadIfNeeded request a new ad.
		owner.owner.setShowing(false);
		owner.owner.interstitialAd = null;
	}

	@Override
	/**
	 * Called when fullscreen content failed to show.
	 */
	public void onAdFailedToShowFullScreenContent(AdError adError) {
		// An ad that is no longer current is ignored.
		if (ad != owner.owner.interstitialAd)
			return;
		// Set the ad reference to null so you don't show the ad a second time.
		owner.owner.setShowing(false);
		owner.owner.interstitialAd = null;
	}

	@Override
	/**
	 * Called when fullscreen content is shown.
	 */
	public void onAdShowedFullScreenContent() {
		if (ad != owner.owner.interstitialAd)
			return;
		// While showing is true, loadIfNeeded does not start another load.
		owner.owner.setShowing(true);
	}    
}
