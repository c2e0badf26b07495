/*
 * Shows products in a ListView with a text view that takes over when the list is empty, either
 * embedded in an activity or as its own dialog. Data arrives in three ways: through
 * createWithProducts, through the host intent's extras or saved state in onActivityCreated, or, in
 * query mode, from the ActivityResults singleton. In query mode the fragment registers as a
 * listener and refreshes the list on the UI thread. Products and stores live in fields, so they
 * outlive the views; updateAdapter copies them into the adapter only while a view exists. Tapping
 * a row opens ProductActivity for that product.
 */
package com.dralavo.android.audiomemos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import results.ActivityResults;
import results.ActivityResultsListener;

import com.dralavo.android.audiomemosfree.R;

import java.util.Arrays;
import java.util.List;

public class ProductListFragment extends DialogFragment
	implements AdapterView.OnItemClickListener, ActivityResultsListener {
	private TextView emptyView;
	private ListView listView;
	private List products;
	private ProductAdapter adapter;
	private CharSequence emptyMessage;
	private List<String> stores;
	private boolean query;
	
	/**
	 * Runs on the UI thread through onResultFailed and replaces the empty-list text with the
	 * connection error.
	 */
	private void showConnectionError() {
		setEmptyMessage(getResources().getText(R.string.generic_error_connecting));
	}
	
	public List getProducts() {
		return products;
	}
	
	public List<String> getStores() {
		return stores;
	}

	/**
	 * Reads the same keys that onSaveInstanceState and ProductListActivity.start write.
	 * Arrays.copyOf with Product[].class turns the returned Parcelable[] into a real Product[].
	 * When "query" is absent, setQuery(false) only records the flag.
	 */
	protected void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			Parcelable[] products = savedInstanceState.getParcelableArray("products");
			if (products != null) {
				setProducts(Arrays.asList(Arrays.copyOf(
						products, products.length, Product[].class)));
			}
			String[] stores = savedInstanceState.getStringArray("stores");
			if (stores != null) {
				setStores(Arrays.asList(stores));
			}
			setQuery(savedInstanceState.getBoolean("query"));
		}
	}
	
	/**
	 * Before a view exists, this only stores the text, which createView later applies. The empty
	 * view is attached when the first message replaces a null one.
	 */
	public void setEmptyMessage(CharSequence text) {
		if (emptyView != null) {
			emptyView.setText(text);
			if (emptyMessage == null) {
				// attach the empty view to the list
				listView.setEmptyView(emptyView);
			}
		}
		emptyMessage = text;
	}
	
	public void setProducts(List products) {
		this.products = products;
		updateAdapter(products, getStores());
	}
	
	/**
	 * Query mode takes the products from ActivityResults, replacing any set earlier. If the
	 * fragment is not attached and results are incomplete, it returns before choosing a message,
	 * because getResources needs an attached fragment; createView then picks one. When the results
	 * are complete, the message is cleared.
	 */
	public void setQuery(boolean query) {
		this.query = query;
		if (query) {
			ActivityResults results = ActivityResults.getInstance();
			results.addListener(this);
			setProducts(results.getProducts());
			CharSequence emptyMessage = null;
			if (!results.isComplete()) {
				if (!isAdded()) return;
				int resId = results.isLoading() ?
						R.string.generic_continuous_loading : R.string.generic_error_connecting;
				emptyMessage = getResources().getText(resId);
			}
			setEmptyMessage(emptyMessage);
		}
	}
	
	public void setStores(List<String> stores) {
		this.stores = stores;
		updateAdapter(getProducts(), stores);
	}

	/**
	 * The view may be gone by the time the posted runnable runs, so a null adapter is skipped.
	 */
	private void notifyAdapterChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
	// ActivityResultsListener implementation
	
	@Override
	public void onRequestStarted(ActivityResults results, String identifier) {
		// do nothing
	}
	
	/**
	 * Each listener callback touches views, so it posts its work to the UI thread; when the
	 * fragment is detached (getActivity is null), nothing is done.
	 */
	@Override
	public void onResultChanged(ActivityResults results, String identifier) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(this::notifyAdapterChanged);
		}
	}
	
	@Override
	public void onResultReady(ActivityResults results) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(() -> showData(results));
		}
	}
	
	@Override
	public void onResultFailed(ActivityResults results) {
		Activity activity = getActivity();
		if (activity != null) {
			activity.runOnUiThread(this::showConnectionError);
		}
	}
	
	@Override
	public void onRequestFinished(ActivityResults results, String identifier) {
		// do nothing
	}
	
	/**
	 * Loads the finished results and clears the empty-list text.
	 */
	private void showData(ActivityResults results) {
		setProducts(results.getProducts());
		setEmptyMessage(null);
	}
	
	/**
	 * Shared by the dialog and embedded forms. The adapter is created before updateAdapter so that
	 * any products stored earlier appear at once; when there is no activity, the inflater's
	 * context is used.
	 */
	private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.product_list_fragment, container, false);
		
		listView = (ListView) v.findViewById(R.id.list);
		listView.setOnItemClickListener(this);
        Context context = getActivity();
        if (context == null) {
        	context = inflater.getContext();
        }
        adapter = new ProductAdapter(context);
        listView.setAdapter(adapter);

        updateAdapter(getProducts(), getStores());
		
		emptyView = (TextView) v.findViewById(R.id.empty);
		emptyView.setText(emptyMessage);
		// With no message chosen yet, the text depends on ActivityResults: a loading message while
		// a request runs, otherwise the connection error.
		if (emptyMessage == null) {
			int resId = ActivityResults.getInstance().isLoading() ?
					R.string.generic_continuous_loading : R.string.generic_error_connecting;
			setEmptyMessage(getResources().getText(resId));
		}
		// attach the empty view to the list
		listView.setEmptyView(emptyView);
		
		return v;
	}
	
	public static ProductListFragment create() {
		return new ProductListFragment();
	}
	
	/**
	 * Setting products and stores first matters because setQuery(true) then overwrites the
	 * products with the ActivityResults list. No view exists yet, so these calls only fill fields.
	 */
	public static ProductListFragment createWithProducts(List products,
			List<String> stores, boolean query) {
		ProductListFragment fragment = new ProductListFragment();
		fragment.setProducts(products);
		fragment.setStores(stores);
		fragment.setQuery(query);
		return fragment;
	}
	
	/**
	 * A no-op before the view is created; createView calls it again once the adapter exists.
	 */
	private void updateAdapter(List products, List<String> stores) {
		if (adapter != null) {
			adapter.setItems(products);
			adapter.setStoreCodes(stores);
		}
	}
	
	// Fragment implementation

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// On first creation, the saved state is null, so the host activity's extras are read
		// instead; that is how ProductListActivity.start delivers its data. An intent without
		// extras gives null, and restoreState then changes nothing.
		super.onActivityCreated(savedInstanceState);
		Activity activity = getActivity();
		restoreState(savedInstanceState == null && activity != null ?
				activity.getIntent().getExtras() : savedInstanceState);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = requireActivity().getLayoutInflater();
		View view = createView(inflater, null, savedInstanceState);
		return new AlertDialog.Builder(getActivity())
				.setView(view)
				.setTitle(R.string.product_dialog_extensions)
				.create();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// In dialog form, the content is built once, in onCreateDialog, so the default is returned
		// here.
		if (getShowsDialog()) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		return createView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the singleton so it stops calling back into this destroyed fragment.
		ActivityResults.getInstance().removeListener(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Dropping the view references makes later setters update only the fields.
		listView = null;
		adapter = null;
		emptyView = null;
	}
	
	// OnItemClickListener implementation

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is used directly as an index into products, and the current dialog or
		// embedded form is passed on.
		Product product = (Product) getProducts().get(position);
		ProductActivity.start(product, getStores(), getActivity(), getShowsDialog());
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
	 * Writes the keys that restoreState reads; both lists are stored as arrays.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		List products = getProducts();
		if (products != null) {
			outState.putParcelableArray("products", (Parcelable[]) products.toArray(new Product[0]));
		}
		List<String> stores = getStores();
		if (stores != null) {
			outState.putStringArray("stores", stores.toArray(new String[0]));
		}
		outState.putBoolean("query", query);
	}
}
