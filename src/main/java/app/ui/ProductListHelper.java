/*
 * Loads the product catalog and stores it with the store list in the shared ActivityResults. It
 * then starts the product list activity with the products read back from ActivityResults.
 */
package app.ui;

import android.app.Activity;

import com.dralavo.android.audiomemos.util.ProductListActivity;

import app.memo.ProductCatalog;

import results.ActivityResults;

import java.util.List;

/** A helper responsible for displaying the {@code ProductListActivity}.
 *
 * @see ProductListActivity
 */
public abstract class ProductListHelper {
    public static void showProductList(Activity context, boolean asDialog) {
        ActivityResults res = ActivityResults.getInstance();
        List products = ProductCatalog.loadProducts();
        List stores = ProductCatalog.stores;
        // The products are read back through res.getProducts() rather than passed on directly, so
        // the activity receives what storeResults kept.
        res.storeResults(context, products, stores);
        ProductListActivity.start(
                res.getProducts(), stores, context,
                true, asDialog);
    }
}
