/*
 * Receives the AdMob interstitial load result and passes it back to AdManager, either as a success
 * or as a provider failure.
 */
package com.dralavo.android.audiomemos.ui;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.ui.AdNetwork;

class InterstitialLoadCallback extends InterstitialAdLoadCallback
{
	final AdManager owner;
	
	InterstitialLoadCallback(AdManager owner) {
		this.owner = owner;
	}

	/**
	 * Binds a content callback to this exact ad, so that events from an ad that has since been
	 * replaced are ignored. The ad is stored before onProviderLoaded marks AdMob as ready.
	 */
	public void handleLoadedAd(InterstitialAd ad) {
		ad.setFullScreenContentCallback(new InterstitialContentCallback(this, ad));
		owner.interstitialAd = ad;
        owner.onProviderLoaded(AdNetwork.AdMob);
	}

	/**
	 * A load failure moves AdManager to the next network in its list, or to None.
	 */
	@Override
	public void onAdFailedToLoad(LoadAdError adError) {
        owner.onProviderFailed(AdNetwork.AdMob);
	}

	@Override
	public void onAdLoaded(InterstitialAd ad) {
		handleLoadedAd(ad);
	}
}
