/*
 * Follows the product flow from the preferences screen to the product list, a product screen and
 * the purchase activity, and checks that a purchase that returns no payment leaves the product
 * unbought and the buy button usable. A second test closes the product dialog while its image is
 * still being fetched and lets that fetch finish. The next helper turns the last intent an
 * activity started into a running activity, so each step is built from exactly what the previous
 * one launched.
 */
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.android.vending.billing.BillingService;
import com.dralavo.android.audiomemosfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.HashMap;
import java.util.Map;

import app.ui.ProductListHelper;
import results.ActivityResults;

@RunWith(RobolectricTestRunner.class)
public class PrefsProductsTest {
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the most recent started intent off the shadow's queue, so
        // each call consumes it.
        return Robolectric.buildActivity(cls, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listShowsProductsAndBuyingEndsUnpaid() {
        Activity host = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        ProductListHelper.showProductList(host, false);
        ProductListActivity list = next(host, ProductListActivity.class);
        // Lets the list's adapter fill before its rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView listView = list.findViewById(R.id.list);
        assertEquals(2, listView.getAdapter().getCount());
        // getView with no convertView inflates a new row, so the title and icon checks each read
        // their own view of position 1.
        TextView title = listView.getAdapter().getView(1, null, listView).findViewById(R.id.title);
        assertEquals("Position Markers", title.getText().toString());
        ImageView icon = listView.getAdapter().getView(1, null, listView).findViewById(R.id.icon);
        assertNotNull(icon.getDrawable());

        // Clicks position 1 with id 1; no row view is passed.
        listView.performItemClick(null, 1, 1);
        ProductActivity screen = next(list, ProductActivity.class);
        Button buy = screen.findViewById(R.id.button1);
        assertEquals("buy", buy.getText().toString());
        buy.performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        Activity store = Robolectric.buildActivity(BillingService.PurchaseActivity.class, request.intent)
                .setup().get();
        // Passes on whatever result code the purchase activity set for itself, with no data
        // intent.
        shadowOf(screen).receiveResult(request.intent, shadowOf(store).getResultCode(), null);
        Product bookmarks = (Product) ActivityResults.getInstance().getProducts().get(1);
        assertFalse(ActivityResults.getInstance().isPurchased(bookmarks));
        // With the purchase unpaid, the buy button is still enabled.
        assertTrue(buy.isEnabled());
    }

    @Test
    public void imagesLoadedAfterTheDialogClosedAreDropped() throws Exception {
        PreferencesActivity host = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
        Map<String, String> data = new HashMap<>();
        data.put("identifier", "bookmarks");
        data.put("iconURL", "ref:///2131230852");
        // still to be downloaded when the dialog closes; nothing answers there
        data.put("imageURL", "http://127.0.0.1:9/image.png");
        // The true flag yields the dialog form here, since ProductFragment is then found as a
        // DialogFragment.
        ProductActivity.start(new Product(data), null, host, true);
        FragmentManager manager = host.getSupportFragmentManager();
        // Executes the pending transaction so the fragment is added before it is looked up.
        manager.executePendingTransactions();
        ((DialogFragment) manager.findFragmentByTag("ProductFragment")).dismiss();
        manager.executePendingTransactions();
        // Waits, with no timeout, for every "ImageFetcher" thread alive now, so the fetch ends
        // after the dismissal; the idle then runs anything it posted, and the test passes if
        // nothing throws.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ImageFetcher")) thread.join();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
