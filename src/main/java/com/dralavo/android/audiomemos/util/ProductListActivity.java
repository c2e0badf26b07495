/*
 * Shows a list of products in one of two ways: as a dialog over the calling FragmentActivity, or
 * as a full-screen activity that hosts ProductListFragment. start picks the path. The dialog path
 * hands the products, stores and query flag straight to the fragment. The activity path packs them
 * into intent extras, which the fragment reads from this activity's intent when it is first
 * created. onCreate reuses a fragment that is already registered under the tag, so recreating the
 * activity does not add a second list. Up navigation simply finishes.
 */
package com.dralavo.android.audiomemos.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dralavo.android.audiomemosfree.R;

import java.util.List;

public class ProductListActivity extends ActionBarActivity {
	private ProductListFragment fragment;
	
	/**
	 * Called only when no fragment is found under the tag, so a subclass can override it to supply
	 * a different list fragment.
	 */
	protected ProductListFragment createFragment() {
		return ProductListFragment.create();
	}
	
	public static void start(List<Product> products, List<String> stores,
			Activity activity, boolean query, boolean asDialog) {
		if (asDialog) {
			DialogFragment fragment = ProductListFragment.createWithProducts(products, stores, query);
			// The dialog needs the support FragmentManager; for any other activity the list is not
			// shown and only an error is logged.
			if (activity instanceof FragmentActivity) {
				fragment.show(((FragmentActivity)activity).getSupportFragmentManager(), "ProductListFragment");
			} else {
				Log.e("ProductActivity", "Activty that presents the product list dialog has"
						+ " to be a subclass of androidx.fragment.app.FragmentActivity");
			}
		} else {
			Intent intent = new Intent().setClass(activity, ProductListActivity.class);
			if (products != null) {
				// Stored as a Parcelable array under "products", the key the fragment's
				// restoreState reads back with getParcelableArray.
				intent.putExtra("products", (Parcelable[])
						products.toArray(new Product[0]));
			}
			if (stores != null) {
				intent.putExtra("stores", stores.toArray(new String[0]));
			}
			// The extra is only written when true, because a missing key reads back as false.
			if (query) {
				intent.putExtra("query", true);
			}
			activity.startActivity(intent);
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
		
		setTitle(R.string.product_dialog_extensions);
		FragmentManager fm = getSupportFragmentManager();
		// A fragment restored by the FragmentManager after recreation is found here and kept,
		// instead of being added twice.
		fragment = (ProductListFragment) fm.findFragmentByTag("ProductListFragment");
		if (fragment == null) {
			FragmentTransaction ft = fm.beginTransaction();
			fragment = createFragment();
			ft.add(R.id.container, fragment, "ProductListFragment");
			ft.commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		fragment = null;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Up closes this screen rather than navigating to a parent activity.
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
