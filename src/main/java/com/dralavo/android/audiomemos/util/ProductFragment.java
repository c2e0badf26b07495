/*
 * Displays one product's name, description, icon, image and up to two price buttons, either inside
 * the AlertDialog built by onCreateDialog or as a plain view when ProductActivity embeds it. The
 * product and store codes arrive through the newInstance setters, through saved state, or through
 * the host activity's intent extras, and every path ends in updateViews, which does nothing until
 * the views exist. Clicking a price button registers this fragment with the shared ActivityResults
 * and starts a purchase for the matching store; finished or changed requests then redraw the views
 * on the UI thread. Images load on a background thread and are drawn by a callback once cached.
 */
package com.dralavo.android.audiomemos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dralavo.android.audiomemosfree.R;

import results.ActivityResults;
import results.ActivityResultsListener;

import java.util.Arrays;
import java.util.List;

/**
 * Shows a product with its icon, image, description and one or two
 * price buttons that start a purchase in the corresponding store.
 * Can be shown as a dialog or embedded in {@link ProductActivity}.
 */
public class ProductFragment extends DialogFragment implements ActivityResultsListener {
    /**
     * View references are null before the content view is inflated and after onDestroyView.
     * updateViews and showImages test iconView to tell which state applies.
     */
    private ImageView iconView;
    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;
    private Button firstButton;
    private Button secondButton;
    private Product product;
    /**
     * Ordered store codes: index 0 feeds the first price button and index 1 the second.
     */
    private List stores;

    private View createContentView(LayoutInflater inflater,
                                   ViewGroup container,
                                   Bundle savedInstanceState) {
        // Inflated without attaching, so the caller either wraps it in a dialog or lets the
        // fragment manager add it to the container.
        View v = inflater.inflate(R.layout.product_fragment, container, false);

        this.iconView = (ImageView) v.findViewById(R.id.icon);
        // Inside ProductActivity the icon view is hidden, though showImages still sets its bitmap.
        if (getActivity() instanceof ProductActivity) {
            this.iconView.setVisibility(View.GONE);
        }

        this.titleView = (TextView) v.findViewById(R.id.title);
        this.imageView = (ImageView) v.findViewById(R.id.image);
        this.descriptionView = (TextView) v.findViewById(R.id.description);

        this.firstButton = (Button) v.findViewById(R.id.button1);
        this.firstButton.setOnClickListener(view -> onFirstButtonClick(view));

        this.secondButton = (Button) v.findViewById(R.id.button2);
        this.secondButton.setOnClickListener(view -> onSecondButtonClick(view));

        // Values set before inflation were stored but not drawn, because updateViews returned
        // early; this call draws them now.
        updateViews(getProduct(), getStores());
        return v;
    }

    private void refresh() {
        updateViews(getProduct(), getStores());
    }

    private static void doNothing() {
    }

    private void onFirstButtonClick(View view) {
        ActivityResults.getInstance().addListener(this);
        // Registering before the purchase means onRequestFinished and onResultChanged for this
        // request reach the fragment; the listener is only removed in onDestroy. The store code
        // comes from index 0, matching the text set on this button.
        ActivityResults.getInstance().purchase(getActivity(), getProduct().getIdentifier(),
                (String) getStores().get(0));
    }

    private void onSecondButtonClick(View view) {
        ActivityResults.getInstance().addListener(this);
        // Works like the first button but uses store index 1; this button is only visible when
        // there are at least two stores and two prices.
        ActivityResults.getInstance().purchase(getActivity(), getProduct().getIdentifier(),
                (String) getStores().get(1));
    }

    private void showImages(Product product, Activity context) {
        // No download here; this reads bitmaps that the fetch thread already cached. With the view
        // destroyed meanwhile there is nothing to show them in.
        if (this.iconView == null) {
            return;
        }
        Bitmap bitmap = product.getIcon(context, false);
        if (bitmap != null) {
            this.iconView.setImageBitmap(bitmap);
        }
        bitmap = product.getImage(context, false);
        if (bitmap != null) {
            this.imageView.setImageBitmap(bitmap);
        }
    }

    /**
     * Used by ProductActivity; the product and stores are filled from the intent extras later, in
     * onActivityCreated.
     */
    public static ProductFragment newEmptyInstance() {
        return new ProductFragment();
    }

    /**
     * Initialize dialog with given list of stores and product info.
     */
    public static ProductFragment newInstance(Product product, List storeCodes) {
        // Both setters call updateViews, which returns at once here because no view exists yet.
        ProductFragment d = new ProductFragment();
        d.setProduct(product);
        d.setStores(storeCodes);
        return d;
    }

    private void updateViews(Product product, List stores) {
        // Guards against calls before the views are inflated or after onDestroyView;
        // createContentView draws the stored fields later.
        if (product == null || this.iconView == null) {
            return;
        }
        Activity context = getActivity();
        // The callback draws bitmaps that are already cached. It runs at once when both images are
        // available without a download, or on the main thread after the fetch thread finishes.
        product.loadImagesAsync(context, () -> showImages(product, context));
        this.titleView.setText(product.getName());
        this.descriptionView.setText(product.getDescription());

        // priceCount counts all of the product's price entries, not only those matching the
        // stores. Example: prices for stores a and b with stores [a] gives priceCount 2 but one
        // store, so the second button is hidden and the first shows a's price.
        int priceCount = (product.getPrices() != null) ? product.getPrices().size() : 0;
        if (priceCount > 1 && stores != null && stores.size() > 1) {
            this.secondButton.setVisibility(View.VISIBLE);
            this.secondButton.setText(product.getPrice((String) stores.get(1)));
        } else {
            this.secondButton.setVisibility(View.GONE);
        }

        if (priceCount > 0 && stores != null && stores.size() > 0) {
            this.firstButton.setText(product.getPrice((String) stores.get(0)));
            this.firstButton.setEnabled(true);
        } else {
            // With no prices or no stores, the first button is disabled and shows the installed
            // text instead of a price.
            this.firstButton.setEnabled(false);
            this.firstButton.setText(getResources().getText(R.string.product_dialog_installed));
        }
    }

    public Product getProduct() {
        return this.product;
    }

    public List getStores() {
        return this.stores;
    }

    /**
     * Restore state of this dialog.
     */
    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Each value is applied only when present, so a bundle without these keys, such as
            // intent extras lacking them, keeps what newInstance set.
            Parcelable product = savedInstanceState.getParcelable("product");
            if (product instanceof Product) {
                setProduct((Product) product);
            }
            String[] array = savedInstanceState.getStringArray("stores");
            if (array != null) {
                // Arrays.asList gives a fixed-size list backed by the saved array.
                setStores(Arrays.asList(array));
            }
        }
    }

    /**
     * Sets product that will be used to initialize this dialog
     * with localized product prices seen by the user.
     *
     * @param product The product.
     */
    public void setProduct(Product product) {
        this.product = product;
        updateViews(product, getStores());
    }

    /**
     * Sets the list of stores that will be used to initialize this dialog.
     * The first two stores define the prices shown on the buttons.
     *
     * @param storeCodes The ordered list of stores.
     */
    public void setStores(List storeCodes) {
        this.stores = storeCodes;
        updateViews(getProduct(), storeCodes);
    }

    @Override
    public void onResultChanged(ActivityResults results, String identifier) {
        // Change and finish events both just redraw the views.
        onRequestFinished(results, identifier);
    }

    @Override
    public void onRequestFinished(ActivityResults results, String identifier) {
        Activity context = getActivity();
        if (context != null) {
            // Views are touched only on the UI thread, so the refresh is posted there. When the
            // fragment is detached there is no activity, and the event is dropped.
            context.runOnUiThread(() -> refresh());
        }
    }

    @Override
    public void onResultReady(ActivityResults results) {
    }

    @Override
    public void onResultFailed(ActivityResults results) {
    }

    @Override
    public void onRequestStarted(ActivityResults results, String identifier) {
        Activity context = getActivity();
        if (context != null) {
            context.runOnUiThread(() -> doNothing());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state wins. On a first creation, the host activity's extras are read instead;
        // ProductActivity.start writes them under the same product and stores keys.
        Bundle args = savedInstanceState;
        if (savedInstanceState == null) {
            Activity a = getActivity();
            if (a != null) {
                args = a.getIntent().getExtras();
            }
        }

        restoreState(args);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!ActivityResults.getInstance().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity context = requireActivity();
        // The content is inflated with the activity's inflater and no parent, then wrapped by the
        // AlertDialog.
        View v = createContentView(context.getLayoutInflater(), null, savedInstanceState);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Set dialog content view
        builder.setView(v);
        // Create alert dialog
        return builder.create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        View v = null;

        // In dialog mode the content already belongs to the dialog from onCreateDialog, so the
        // inherited view is returned; otherwise the content is built for the container.
        if (getShowsDialog()) {
            v = super.onCreateView(inflater, container, state);
        } else {
            v = createContentView(inflater, container, state);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the listener added by the button clicks, so ActivityResults no longer refreshes
        // a destroyed fragment.
        ActivityResults.getInstance().removeListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Clearing iconView is what makes updateViews and showImages stop before touching views;
        // an image callback that arrives late then does nothing.
        this.iconView = null;
        this.titleView = null;
        this.imageView = null;
        this.descriptionView = null;
        this.firstButton = null;
        this.secondButton = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Save current state of this dialog.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (getProduct() != null) {
            // The keys match the extras written by ProductActivity.start, so restoreState reads
            // saved state and intent extras alike.
            outState.putParcelable("product", getProduct());
        }

        List stores = getStores();
        if (stores != null) {
            outState.putStringArray("stores", (String[]) stores.toArray(new String[0]));
        }
    }
}
