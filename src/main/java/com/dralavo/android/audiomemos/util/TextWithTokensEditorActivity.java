/*
 * Opens the token editor, either as a dialog or as a full-screen activity. It reuses
 * TextEditorActivity's result handling with TextWithTokensEditorFragment as the hosted fragment.
 * startWithTokens hands the token list to the fragment directly, or passes it as the "textsList"
 * extra that restoreState reads.
 */
package com.dralavo.android.audiomemos.util;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import app.crashreport.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class TextWithTokensEditorActivity extends TextEditorActivity {

	@Override
	protected TextEditorFragment createFragment() {
		return TextWithTokensEditorFragment.createEditor();
	}

	public static void startWithTokens(Object src, List<String> tokens,
			List<String> texts, int requestCode, boolean asDialog) {
		// Without an activity behind src, nothing opens; tokens must be non-null in both branches.
		FragmentActivity activity = (FragmentActivity) PermissionHelper.getActivity(src);
		if (activity == null) {
			return;
		}
		if (asDialog) {
			TextWithTokensEditorFragment fragment = new TextWithTokensEditorFragment();
			fragment.setTexts(tokens);
			// A non-null texts list replaces tokens, because both go through the same setter.
			if (texts != null) {
				fragment.setTexts(texts);
			}
			fragment.show(activity.getSupportFragmentManager(), "title_editor_dialog");
		} else {
			Intent intent = new Intent().setClass(activity, TextWithTokensEditorActivity.class);
			intent.putExtra("textsList", new ArrayList<>(tokens));
			if (texts != null) {
				// Written under the same "textsList" key, so it overwrites the tokens extra.
				intent.putExtra("textsList", new ArrayList<>(texts));
			}
			PermissionHelper.startActivityForResult(src, intent, requestCode);
		}
	}
}
