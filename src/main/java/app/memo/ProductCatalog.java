/*
 * Fixes the edition (appType) and store (storeCode) for this build, parses the purchasable
 * products from embedded JSON, and turns purchases into a bitmask of feature flags. Class
 * initialization passes a mask of 0 to FilterInjector for componentClasses. refreshEntitlements
 * later recomputes the mask from ActivityResults and passes it on again only when it differs from
 * the last one. flagForIdentifier maps each known product identifier to one power-of-two flag.
 */
package app.memo;

import com.dralavo.android.audiomemos.audio.AudioService;
import com.dralavo.android.audiomemos.ui.AdManager;
import com.dralavo.android.audiomemos.ui.AdView;
import com.dralavo.android.audiomemos.ui.BottomBarFragment;
import com.dralavo.android.audiomemos.ui.MemoDetailsFragment;
import com.dralavo.android.audiomemos.ui.MemoListFragment;
import com.dralavo.android.audiomemos.util.Product;

import app.ui.MemoListAdapter;

import app.crashreport.FilterInjector;
import app.crashreport.JsonConverter;
import app.crashreport.JsonUtils;
import app.crashreport.PreferenceXmlLoader;

import results.ActivityResults;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProductCatalog {
    /**
     * Resolves the 'class' entries of the product JSON to Product.
     */
    private static final JsonConverter converter;
    public static final int appType;
    public static final int storeCode;
    /**
     * Holds the last mask handed to FilterInjector; it starts at 0 to match the static
     * initializer.
     */
    private static long lastPurchaseFlags = 0;
    public static final Class[] componentClasses = new Class[] { MemoListAdapter.class,
            MemoListFragment.class, MemoDetailsFragment.class, BottomBarFragment.class,
            PreferenceXmlLoader.class, PreferencesStore.class, AudioService.class, AdView.class,
            AdManager.class };

    public static final List stores;

    static {
        appType = 1;
        storeCode = 1;

        FilterInjector.injectFilter(componentClasses, 0);
        // The stores the products are sold in: this edition's store.
        stores = Collections.singletonList(storeName(storeCode));

        converter = new ProductClassMapper();
    }

    private static long computeOwnedFlags() {
        // advanced audio (flag 1) is included in every edition except appType 1
        long flags = 1;
        if (appType == 1) flags = 0;

        ActivityResults purchases = ActivityResults.getInstance();
        // Each purchased product adds its flag. With appType 1 and bookmarks bought the mask is 0
        // | 2 = 2, and with both products bought it is 3.
        for (Product product : (List<Product>) loadProducts()) {
            if (purchases.isPurchased(product)) flags |= flagForIdentifier(product.getIdentifier());
        }
        return flags;
    }

    public static List loadProducts() {
        // Parsed anew on every call, so each call returns a fresh list of the two products,
        // advanced_audio and bookmarks.
        String productsString = "[{'class':'Product','identifier':'advanced_audio'},{'class':'Product','identifier':'bookmarks','name':'Position Markers','iconURL':'ref:///2131230852','imageURL':'ref:///2131230853','prices':{'Google':'buy'}}]" ;
        return (List)JsonUtils.fromJson(productsString, converter);
    }

    public static long flagForIdentifier(String identifier) {
        // Locale.US keeps upper-casing independent of the device locale, where a Turkish locale
        // would turn 'i' into a dotted capital I. Unknown identifiers give 0 and so add no
        // feature.
        String upper = identifier.toUpperCase(Locale.US);
        switch (upper) {
            case "ADVANCED_AUDIO":
                return 1L;
            case "BOOKMARKS":
                return 2L;
            case "COMPRESSION":
                return 4;
            case "EDITION":
                return 8;
            case "INSERT":
                return 16;
            case "RECORDING_ACTIVATION":
                return 32;
            case "REMINDERS":
                return 64;
            case "SPEED":
                return 128;
            case "TAGS":
                return 256;
        }
        return 0;
    }

    public static String storeName(int storeCode) {
        switch (storeCode) {
            case 1:
                return "Google";
            case 2:
                return "Amazon";
        }
        // Unknown codes give null.
        return null;
    }

    public static void refreshEntitlements() {
        long latest = computeOwnedFlags();
        // An unchanged mask is not injected again.
        if (latest != lastPurchaseFlags) {
            lastPurchaseFlags = latest;
            FilterInjector.injectFilter(componentClasses, latest);
        }
    }
}
