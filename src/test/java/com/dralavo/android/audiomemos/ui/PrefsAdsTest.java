/*
 * Checks the ad views from a started PreferencesActivity. Each test sets the ad unit keys in
 * GlobalStore, builds an AdView with createIfEnabled, and puts the old keys back at the end.
 * GlobalStore.setValue returns the value it replaced, and the store lives on into the tests that
 * follow. One test expects a banner that fails to leave a house ad, which opens the store when
 * tapped. The other expects the banner and the preloaded interstitial to load, and showing the
 * interstitial uses up its provider.
 */
package com.dralavo.android.audiomemos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.dralavo.android.audiomemos.util.PreferencesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.crashreport.GlobalStore;

@RunWith(RobolectricTestRunner.class)
public class PrefsAdsTest {
    private static Activity start() {
        // an activity of the app binds the crash reporter that opens the store
        return Robolectric.buildActivity(PreferencesActivity.class).setup().get();
    }

    @Test
    public void failedBannerLeavesHouseAdThatOpensStore() {
        Activity activity = start();
        Object key = GlobalStore.setValue("AppAdMobKey", "YOUR_ADMOB_AD_UNIT_ID_2");
        AdView ad = AdView.createIfEnabled(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Child 0 is the failed banner and child 1 is the house ad added beside it.
        View house = ad.getChildAt(1);
        assertTrue(house instanceof RelativeLayout);
        house.performClick();
        // The store is started from the application, so the intent is read from the application's
        // shadow rather than the activity's.
        assertEquals("market://details?id=com.dralavo.android.audiomemos",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        ad.destroy();
        GlobalStore.setValue("AppAdMobKey", key);
    }

    @Test
    public void bannerAndInterstitialLoad() {
        Activity activity = start();
        Object key = GlobalStore.setValue("AppAdMobKey", "ca-app-pub-0000000000000000/1");
        Object interKey = GlobalStore.setValue("AppAdMobInterKey", "ca-app-pub-0000000000000000/2");
        AdView ad = AdView.createIfEnabled(activity, 1);
        AdManager.preload(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // With a working key, the banner is the only child and stays visible, so no house ad was
        // added.
        assertEquals(1, ad.getChildCount());
        assertEquals(View.VISIBLE, ad.getChildAt(0).getVisibility());
        AdManager manager = AdManager.getInstance(activity);
        assertTrue(manager.hasProvider());
        AdManager.showInterstitial(activity);
        // Showing the interstitial consumes the preloaded provider, and with these shadows no ad
        // remains on screen afterwards.
        assertFalse(manager.hasProvider());
        assertFalse(manager.isShowing());
        ad.destroy();
        GlobalStore.setValue("AppAdMobKey", key);
        GlobalStore.setValue("AppAdMobInterKey", interKey);
    }
}
