package com.dralavo.android.audiomemos.ui;

import android.view.ViewGroup;

import app.memo.ProductCatalog;

import results.ActivityResultListener;
import results.ActivityResults;

/**
 * Reacts to activity result data changes by refreshing entitlements and removing the ad view when
 * the capability check allows.
 */
class BottomBarPlayerListener implements ActivityResultListener
{
	private final ActivityResults activityResults;
	private final BottomBarFragment fragment;

	public BottomBarPlayerListener(ActivityResults activityResults, BottomBarFragment fragment) {
		this.activityResults = activityResults;
		this.fragment = fragment;
		// The constructor registers through setListener. register() adds this again through
		// addListener.
		activityResults.setListener(this);
	}
	
	/**
	 * Runs on the UI thread. The view is detached from its parent before destroy, and the field is
	 * nulled so later calls skip this block. The bar state is refreshed afterwards.
	 */
	private void removeVideoView() {
		if (fragment.adView != null) {
			((ViewGroup) fragment.adView.getParent()).removeView(fragment.adView);
			fragment.adView.destroy();
			fragment.adView = null;
		}
		fragment.refreshBarState();
	}
	

	@Override
	public void onDataChanged(ActivityResults activityResults, String key) {
		// Entitlements are refreshed before the capability is queried.
		ProductCatalog.refreshEntitlements();
		if (fragment.adView != null) {
    		// Removal is posted only when an ad view exists and apply(1L) returns 1.
    		if (BottomBarFragment.playerCapabilities.apply(1L) == 1L)
    			fragment.uiHandler.post(
            		BottomBarPlayerListener.this::removeVideoView
    			);
		}
	}

	@Override
	public void onDataLoaded(ActivityResults activityResults) {
	}

	@Override
	public void onDataUpdated(ActivityResults activityResults, String key) {
	}

	@Override
	public void onDataRemoved(ActivityResults activityResults, String key) {
	}

	@Override
	public void onDataCleared(ActivityResults activityResults) {
	}

	public void register() {
		activityResults.addListener(this);
	}
}
