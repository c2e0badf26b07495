package com.dralavo.android.audiomemos.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.dralavo.android.audiomemosfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import app.ui.ProductListHelper;
import results.ActivityResults;

@RunWith(RobolectricTestRunner.class)
public class PrefsProductsTest {
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listShowsProductsAndBuyingEndsUnpaid() {
        Activity host = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ProductListHelper.showProductList(host, false);
        ProductListActivity list = next(host, ProductListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = list.findViewById(R.id.list);
        assertEquals(2, listView.getAdapter().getCount());
        TextView title = listView.getAdapter().getView(1, null, listView).findViewById(R.id.title);
        assertEquals("Position Markers", title.getText().toString());
        ImageView icon = listView.getAdapter().getView(1, null, listView).findViewById(R.id.icon);
        assertNotNull(icon.getDrawable());

        listView.performItemClick(null, 1, 1);
        ProductActivity screen = next(list, ProductActivity.class);
        Button buy = screen.findViewById(R.id.button1);
        assertEquals("buy", buy.getText().toString());
        buy.performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity store = Robolectric.buildActivity(BillingService.PurchaseActivity.class, request.intent)
                .setup().get();
        shadowOf(screen).receiveResult(request.intent, shadowOf(store).getResultCode(), null);
        Product bookmarks = (Product) ActivityResults.getInstance().getProducts().get(1);
        assertFalse(ActivityResults.getInstance().isPurchased(bookmarks));
        assertTrue(buy.isEnabled());
    }
}
