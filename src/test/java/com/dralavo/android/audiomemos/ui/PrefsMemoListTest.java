/*
 * Checks how MemoListActivity reacts to purchases recorded with BillingService. start() clears the
 * MemoList and AudioServiceHelper singletons and binds a fresh AudioService before building the
 * activity. forgetPurchases empties BillingService's purchased set and refreshes entitlements
 * after every test, so no purchase carries over. One test follows the settings menu to
 * PreferencesActivity. The other records purchases while the list is open, then checks that the
 * bottom bar drops its ad view and that longFilter stops returning 0.
 */
package com.dralavo.android.audiomemos.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import androidx.media.MediaBrowserServiceCompat;

import com.android.vending.billing.BillingService;
import com.dralavo.android.audiomemos.audio.AudioService;
import com.dralavo.android.audiomemos.audio.AudioServiceHelper;
import com.dralavo.android.audiomemos.util.PreferencesActivity;
import com.dralavo.android.audiomemosfree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Set;

import app.memo.MemoList;
import app.memo.ProductCatalog;

@RunWith(RobolectricTestRunner.class)
public class PrefsMemoListTest {
    @After
    public void forgetPurchases() {
        ((Set) ReflectionHelpers.getStaticField(BillingService.class, "purchased")).clear();
        // Refreshing after the clear makes the catalog forget entitlements gained from the cleared
        // purchases.
        ProductCatalog.refreshEntitlements();
    }

    private static MemoListActivity start() {
        // the singletons of an earlier test hold that test's application
        ReflectionHelpers.setStaticField(MemoList.class, "instance", null);
        ReflectionHelpers.setStaticField(AudioServiceHelper.class, "instance", null);
        Application app = RuntimeEnvironment.getApplication();
        AudioService service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return Robolectric.buildActivity(MemoListActivity.class).setup().get();
    }

    @Test
    public void settingsMenuOpensPreferences() {
        MemoListActivity list = start();
        shadowOf(list).clickMenuItem(R.id.settings);
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void recordedPurchasesRemoveAdsAndEnableBookmarks() {
        BottomBarFragment bar = (BottomBarFragment) start().getSupportFragmentManager()
                .findFragmentById(R.id.frag_bottom_bar);
        // Before any purchase, the bar holds an ad view and longFilter maps 2 to 0.
        assertNotNull(bar.adView);
        assertEquals(0L, BottomBarFragment.longFilter.apply(2L));
        BillingService.recordPurchase("bookmarks");
        BillingService.recordPurchase("advanced_audio");
        // Idling delivers the purchase updates that were posted to the main looper, so the
        // fragment drops its ad view before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(bar.adView);
        // Once the purchases are recorded, longFilter passes 2 through unchanged.
        assertEquals(2L, BottomBarFragment.longFilter.apply(2L));
    }
}
