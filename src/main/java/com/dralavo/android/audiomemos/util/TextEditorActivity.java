/*
 * Hosts TextEditorFragment full screen and turns its outcome into an activity result. start either
 * shows the fragment as a dialog on the caller's activity or launches this activity for a result,
 * passing "text" and "preferencesBaseKey" as extras; the fragment later reads them from this
 * activity's intent. The fragment reports back through TextEditorCallbacks. onTextUpdated returns
 * RESULT_OK with the text, while onEditorDismissed returns RESULT_CANCELED, and both finish the
 * activity. Back confirms the edit, while Up returns OK without text.
 */
package com.dralavo.android.audiomemos.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dralavo.android.audiomemosfree.R;

import app.crashreport.PermissionHelper;
import app.crashreport.TextEditorCallbacks;

public class TextEditorActivity extends ActionBarActivity 
	implements TextEditorCallbacks {
	private TextEditorFragment fragment;
	
	protected TextEditorFragment createFragment() {
		return TextEditorFragment.createEditor();
	}
	
	/**
	 * PermissionHelper resolves src to an activity; if there is none, nothing opens. In dialog
	 * form the request code is unused, and results reach the host only if it implements
	 * TextEditorCallbacks.
	 */
	public static void start(Object src, String text,
			String preferencesBaseKey, int requestCode,
			boolean asDialog) {
		FragmentActivity activity = (FragmentActivity) PermissionHelper.getActivity(src);
		if (activity == null) {
			return;
		}
		if (asDialog) {
			TextEditorFragment fragment = new TextEditorFragment();
			fragment.setText(text);
			if (preferencesBaseKey != null) {
				fragment.setPreferencesBaseKey(preferencesBaseKey);
			}
			fragment.show(activity.getSupportFragmentManager(), "title_editor_dialog");
		} else {
			Intent intent = new Intent().setClass(activity, TextEditorActivity.class);
			intent.putExtra("text", text);
			if (preferencesBaseKey != null) {
				intent.putExtra("preferencesBaseKey", preferencesBaseKey);
			}
			PermissionHelper.startActivityForResult(src, intent, requestCode);
		}
	}
	
	/**
	 * Called from the fragment's confirm. A null text produces a result with no "text" extra.
	 */
	@Override
	public void onTextUpdated(TextEditorFragment editor, String text) {
		Intent data = new Intent();
		if (text != null) {
			data.putExtra("text", text);
		}
		setResult(RESULT_OK, data);
		finish();
	}
	
	@Override
	public void onEditorDismissed(TextEditorFragment editor) {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	@Override
	public void onBackPressed() {
		// Back confirms instead of cancelling, so the fragment calls onTextUpdated, which sets the
		// result and finishes.
		fragment.finishWithResult(RESULT_OK);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) { 
			actionBar.setDisplayHomeAsUpEnabled(true);
		}

		setContentView(R.layout.generic_container_activity); 
		
		setTitle("");
		FragmentManager fm = getSupportFragmentManager();
		// A fragment restored after recreation is reused rather than added a second time.
		fragment = (TextEditorFragment) fm.findFragmentByTag("TextEditorFragment");
		if (fragment == null) {
			FragmentTransaction ft = fm.beginTransaction();
			fragment = createFragment();
			ft.add(R.id.container, fragment, "TextEditorFragment");
			ft.commit();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.text_editor, menu);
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
		case android.R.id.home:
			// Up returns RESULT_OK with no data, so unlike Back it carries no text.
			setResult(RESULT_OK);
			finish();
			break;
		default:
			// The fragment gets the first chance at other items, such as the validate and cancel
			// entries of the text_editor menu.
			if (fragment != null && fragment.onOptionsItemSelected(item)) {
				return true;
			}
			return super.onOptionsItemSelected(item);
		}
		return true;
	}
}
