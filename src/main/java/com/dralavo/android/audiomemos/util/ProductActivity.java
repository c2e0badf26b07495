/*
 * Hosts a single ProductFragment in a plain container activity with an up button; the static start
 * method can instead show the same fragment as a dialog. In activity mode, the product and store
 * codes travel as intent extras and the fragment reads them itself once attached, so the activity
 * never passes them over directly. Activity results go first to the shared ActivityResults
 * instance, which also starts purchases.
 */
package com.dralavo.android.audiomemos.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dralavo.android.audiomemosfree.R;

import results.ActivityResults;

import java.util.List;

/**
 * Activity that hosts a {@link ProductFragment} showing a single product.
 */
public class ProductActivity extends ActionBarActivity {

    private ProductFragment productFragment;

    /**
     * Show the given product and list of stores, either as a dialog
     * or in a new ProductActivity.
     */
    public static void start(Product product, List storeCodes, FragmentActivity context, boolean dialog) {
        // Dialog mode shows the fragment with tag "ProductFragment" in the support fragment manager.
        // Activity mode passes the data as "product" and "stores" extras, which ProductFragment
        // reads in onActivityCreated.
        if (dialog) {
            String tag = "ProductFragment";
            ProductFragment.newInstance(product, storeCodes).show(context.getSupportFragmentManager(), tag);
        } else {
            Intent intent = new Intent().setClass(context, ProductActivity.class);
            if (product != null) {
                intent.putExtra("product", product);
            }
            if (storeCodes != null) {
                intent.putExtra("stores", (String[]) storeCodes.toArray(new String[0]));
            }
            context.startActivity(intent);
        }
    }

    /**
     * Creates the fragment that onCreate adds. It starts empty because ProductFragment fills
     * itself from this activity's intent extras or from saved state.
     */
    protected ProductFragment createFragment() {
        return ProductFragment.newEmptyInstance();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results that ActivityResults does not claim reach the default handling.
        if (!ActivityResults.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setContentView(R.layout.generic_container_activity);

        setTitle(R.string.product_dialog_extension);

        String tag = "ProductFragment";

        // After a configuration change, the fragment manager has already restored the fragment
        // under this tag. Looking it up first keeps a second copy from being added on top.
        productFragment = (ProductFragment) getSupportFragmentManager().findFragmentByTag(tag);

        if (productFragment == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            productFragment = createFragment();
            ft.add(R.id.container, productFragment, tag);
            ft.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        productFragment = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        // The up arrow enabled in onCreate just closes this activity; it does not navigate to a
        // parent.
        if (itemId == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
