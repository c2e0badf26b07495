/*
 * Tracks in-app products and purchases as a process-wide singleton over the billing service, and
 * passes each event to the registered listeners. storeResults must run first: it keeps the product
 * list and connects. The connect callback switches loading off, marks the data complete and
 * announces readiness. A purchase records the pending identifier, announces the start and opens
 * the buy screen. The activity's result must then be passed to handleActivityResult, which clears
 * the pending identifier and announces the end. Purchases the billing service reports arrive
 * separately through onPurchased.
 */
package results;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.vending.billing.BillingService;

import billing.InAppProduct;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's purchase store: the products on offer with the stores selling them, and purchases
 * through the store's billing service, whose screen answers through activity results.
 */
public class ActivityResults {
    /**
     * This is the request code given to startActivityForResult. handleActivityResult uses it to
     * tell purchase results apart from any other result.
     */
    private static final int REQUEST_PURCHASE = 1001;
    private static ActivityResults instance;
    /**
     * The list is copy-on-write, so a listener may add or remove itself while an event is being
     * delivered without breaking the loop over the list.
     */
    private final List<ActivityResultsListener> listeners = new CopyOnWriteArrayList<>();
    private List products;
    private boolean loading;
    private boolean complete;
    /**
     * Only one purchase is tracked at a time. A second purchase before the first result arrives
     * overwrites the first identifier.
     */
    private String pendingPurchase;

    private ActivityResults() {
        // From the moment the singleton exists, purchase notices from the billing service go to
        // onPurchased.
        BillingService.setPurchasesListener(this::onPurchased);
    }

    public static synchronized ActivityResults getInstance() {
        if (instance == null) {
            instance = new ActivityResults();
        }
        return instance;
    }

    public void addListener(ActivityResultsListener listener) {
        // Duplicates are ignored, so a listener hears each event once however often it registers.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ActivityResultsListener listener) {
        listeners.remove(listener);
    }

    /**
     * Keeps the products and binds to the billing service of the stores; listeners hear
     * onResultReady once it is bound.
     */
    public void storeResults(Context context, List products, List stores) {
        this.products = products;
        loading = true;
        BillingService.connect(context, this::onConnected);
    }

    private void onConnected() {
        loading = false;
        complete = true;
        for (ActivityResultsListener listener : listeners) {
            listener.onResultReady(this);
        }
    }

    public List getProducts() {
        return products;
    }

    public boolean isComplete() {
        return complete;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isPurchased(InAppProduct product) {
        return BillingService.isPurchased(product.getIdentifier());
    }

    /**
     * Opens the store's purchase screen for the product; its answer comes back through
     * handleActivityResult.
     */
    public void purchase(Activity activity, String identifier, String store) {
        pendingPurchase = identifier;
        for (ActivityResultsListener listener : listeners) {
            listener.onRequestStarted(this, identifier);
        }
        activity.startActivityForResult(BillingService.getBuyIntent(activity, identifier), REQUEST_PURCHASE);
    }

    /**
     * False for the results of other requests. A purchase the store takes is reported through
     * onPurchased, so here the request only ends.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PURCHASE) {
            return false;
        }
        // If nothing is pending, listeners receive a null identifier.
        String identifier = pendingPurchase;
        pendingPurchase = null;
        for (ActivityResultsListener listener : listeners) {
            listener.onRequestFinished(this, identifier);
        }
        return true;
    }

    private void onPurchased(String identifier) {
        for (ActivityResultsListener listener : listeners) {
            listener.onResultChanged(this, identifier);
        }
    }
}
