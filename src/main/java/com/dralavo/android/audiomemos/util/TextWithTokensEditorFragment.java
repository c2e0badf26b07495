/*
 * Edits a list of strings as one line of text, with the entries joined by a separator that is a
 * comma by default. setTexts joins the tokens into the field, escaping separators inside each
 * token with a backslash; getTexts splits on unescaped separators and removes the escapes again.
 * Confirming reports the raw text and does not add it to a history. The editor action starts a new
 * token instead of confirming, and tapping a list entry appends it as a further token.
 */
package com.dralavo.android.audiomemos.util;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TextWithTokensEditorFragment extends TextEditorFragment {
	private String separator;

	public static TextWithTokensEditorFragment createEditor() {
		return new TextWithTokensEditorFragment();
	}
	
	@Override
	protected void confirm() {
		String text = getText();
		if (listener != null) {
			listener.onTextUpdated(this, text);
		}
	}
	
	@Override
	public List<String> getTexts() {
		// The separator is used inside a regex, so it must not contain regex metacharacters. For
		// example, "a\,b, c" splits into "a\,b" and " c", which become "a,b" and " c"; the leading
		// space is kept. The list is fixed-size: set works, but add and remove throw.
		List<String> tl = Arrays.asList(getText().split("(?<!\\\\)" + getSeparator()));
		for (int i = 0; i < tl.size(); i++) {
			tl.set(i, tl.get(i).replaceAll("\\\\" + getSeparator(), getSeparator()));
		}
		return tl;
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		// The base restore already calls the overridden setTexts; the tokens are then joined again
		// with the separator in effect before "textSeparator" is read.
		super.restoreState(savedInstanceState);
		if (savedInstanceState != null) {
			ArrayList<String> l = savedInstanceState.getStringArrayList("textsList");
			if (l != null) {
				setTexts(l);
			}
			String s = savedInstanceState.getString("textSeparator");
			if (s != null) {
				setSeparator(s);
			}
		}
	}
	
	@Override
	public void setTexts(List<String> texts) {
		// Tokens are joined by the separator plus a space. For example, ["a,b","c"] becomes "a\,b,
		// c". A null list throws.
		StringBuilder t = new StringBuilder();
		boolean first = true;
		for (String s : texts) {
			if (first) {
				first = false;
			} else {
				t.append(getSeparator());
				t.append(" ");
			}
			t.append(s.replaceAll(getSeparator(), "\\\\" + getSeparator()));
		}
		setText(t.toString());
	}
	
	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

	public TextWithTokensEditorFragment() {
		setSeparator(",");
	}

	
	// OnEditorActionListener implementation
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Appends the separator and a space, then puts the cursor at the end, so "a" becomes "a,
		// ".
		if (actionId == EditorInfo.IME_ACTION_DONE
			|| actionId == EditorInfo.IME_ACTION_GO
			|| actionId == EditorInfo.IME_ACTION_SEARCH) {
			String text = getText() + getSeparator() + " ";
			setText(text);
			selectRange(text.length(), text.length());
			return true;
		}
		return false;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String text = getText();
		int start = text.length();
		// For example, "a" plus entry "b" gives "a, b"; the selection runs from 1 to 4 and covers
		// the appended ", b".
		text += getSeparator() + " " + getTextAt(position);
		setText(text);
		selectRange(start, text.length());
		moveToFront(position);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved alongside the base keys, so the separator survives recreation.
		outState.putString("textSeparator", getSeparator());
	}
}
