// Stands in for the store's in-app billing service (not served): its purchase screen takes no
// payment, so every purchase ends unpaid; only recordPurchase, a test's own call, marks a product
// as bought.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

/**
 * The products bought in the store, and the screen that buys one.
 */
public final class BillingService {
    public static final String EXTRA_PRODUCT_ID = "productId";

    /**
     * Told when a product has been bought.
     */
    public interface PurchasesListener {
        void onPurchasesUpdated(String productId);
    }

    private static final Set<String> purchased = new HashSet<>();
    private static PurchasesListener listener;

    private BillingService() {
    }

    public static void setPurchasesListener(PurchasesListener purchasesListener) {
        listener = purchasesListener;
    }

    /**
     * Binds to the service; onConnected runs on the main thread once bound.
     */
    public static void connect(Context context, Runnable onConnected) {
        new Handler(Looper.getMainLooper()).post(onConnected);
    }

    /**
     * The intent of the store's screen that buys the product, to start for a result.
     */
    public static Intent getBuyIntent(Context context, String productId) {
        return new Intent(context, PurchaseActivity.class).putExtra(EXTRA_PRODUCT_ID, productId);
    }

    public static synchronized boolean isPurchased(String productId) {
        return purchased.contains(productId);
    }

    public static void recordPurchase(String productId) {
        synchronized (BillingService.class) {
            purchased.add(productId);
        }
        if (listener != null) {
            listener.onPurchasesUpdated(productId);
        }
    }

    /**
     * The store's purchase screen. It takes no payment, so it answers unpaid and closes.
     */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setResult(RESULT_CANCELED);
            finish();
        }
    }
}
