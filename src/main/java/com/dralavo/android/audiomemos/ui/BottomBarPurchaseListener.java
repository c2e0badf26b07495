/*
 * Listens to ActivityResults. When a result key changes, it refreshes entitlements and, if the
 * fragment still has an ad view and the shared longFilter maps 1 to 1, posts removal of that view
 * to the UI thread. The listener adds itself on construction; register adds it again and
 * unregister removes it. All other callbacks do nothing.
 */
package com.dralavo.android.audiomemos.ui;

import android.view.ViewGroup;

import app.memo.ProductCatalog;

import results.ActivityResultsListener;
import results.ActivityResults;

/**
 * Reacts to activity result data changes by refreshing entitlements and removing the ad view when
 * the capability check allows.
 */
class BottomBarPurchaseListener implements ActivityResultsListener
{
	/**
	 * The results object this listener is added to and removed from.
	 */
	private final ActivityResults activityResults;
	private final BottomBarFragment fragment;

	public BottomBarPurchaseListener(ActivityResults activityResults, BottomBarFragment fragment) {
		this.activityResults = activityResults;
		this.fragment = fragment;
		// The constructor registers through addListener.
		activityResults.addListener(this);
	}
	
	/**
	 * Runs on the UI thread. The view is detached from its parent before destroy, and the field is
	 * nulled so later calls skip this block. The bar state is refreshed afterwards.
	 */
	private void removeAdView() {
		if (fragment.adView != null) {
			((ViewGroup) fragment.adView.getParent()).removeView(fragment.adView);
			fragment.adView.destroy();
			fragment.adView = null;
		}
		fragment.refreshBarState();
	}
	

	@Override
	public void onResultChanged(ActivityResults activityResults, String key) {
		// Entitlements are refreshed before the capability is queried.
		ProductCatalog.refreshEntitlements();
		// Two changes can post two removals; the null check in removeAdView makes the second one
		// only refresh the bar state.
		if (fragment.adView != null) {
    		// Removal is posted only when an ad view exists and apply(1L) returns 1.
    		if (BottomBarFragment.longFilter.apply(1L) == 1L)
    			fragment.uiHandler.post(
            		BottomBarPurchaseListener.this::removeAdView
    			);
		}
	}

	@Override
	public void onResultReady(ActivityResults activityResults) {
	}

	@Override
	public void onRequestStarted(ActivityResults activityResults, String key) {
	}

	@Override
	public void onRequestFinished(ActivityResults activityResults, String key) {
	}

	@Override
	public void onResultFailed(ActivityResults activityResults) {
	}

	public void register() {
		activityResults.addListener(this);
	}

	public void unregister() {
		activityResults.removeListener(this);
	}
}
