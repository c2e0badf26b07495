/*
 * Edits one line of text above a list of previously entered texts; tapping an entry copies it into
 * the field and moves it to the front. The history lives in texts. It is loaded from
 * StringListPrefs under preferencesBaseKey, saved after each change and capped at maxSavedTexts,
 * which defaults to 15. Every outcome goes through finishWithResult: confirm records the text and
 * calls onTextUpdated, cancel calls onEditorDismissed, and the dialog form is dismissed as well.
 * Start-up values come from saved state or the host's intent extras, while text set before the
 * view exists waits in pendingText.
 */
package com.dralavo.android.audiomemos.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dralavo.android.audiomemosfree.R;

import app.crashreport.StringListPrefs;
import app.crashreport.TextEditorCallbacks;

import java.util.ArrayList;
import java.util.List;

public class TextEditorFragment extends DialogFragment
	implements AdapterView.OnItemClickListener, TextView.OnEditorActionListener,
	DialogInterface.OnClickListener {
	private EditText editText;
	private ListView listView;
	/**
	 * Set in onAttach from the host; it stays null when the host does not implement the callbacks,
	 * and results then go nowhere.
	 */
	protected TextEditorCallbacks listener;
	private List<String> texts;
	/**
	 * Holds text from setText until createView copies it into the field.
	 */
	private String pendingText;
	private String preferencesBaseKey;
	private int maxSavedTexts;
	/**
	 * Set on each attach and cleared by the first createView, so the starting text is selected
	 * once.
	 */
	private boolean selectAllOnShow;
	
	/**
	 * Needs an activity and a list; when detached the list keeps its old adapter. A fresh adapter
	 * is set on each call.
	 */
	private void bindAdapter(ListView listView) {
		// ArrayAdapter wraps the texts list itself, so reordering shows only after the adapter is
		// set again.
		Activity activity = getActivity();
		if (activity != null && texts != null) {
			listView.setAdapter(new ArrayAdapter<String>(activity,
					R.layout.generic_list_item, R.id.text, texts));
		}
	}
	
	protected void cancel() {
		if (listener != null) {
			listener.onEditorDismissed(this);
		}
	}
	
	protected void confirm() {
		String text = getText();
		if (text != null) {
			addText(text);
		}
		if (listener != null) {
			listener.onTextUpdated(this, text);
		}
	}
	
	/**
	 * The views are looked up first because restoreState writes into editText. Saved state takes
	 * priority over the intent extras.
	 */
	private View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.text_editor_fragment, container, false);

		editText = (EditText) v.findViewById(R.id.text);
		editText.setOnEditorActionListener(this);
		listView = (ListView) v.findViewById(R.id.list);
		listView.setOnItemClickListener(this);

		if  (savedInstanceState != null) {
			restoreState(savedInstanceState);
		} else {
			Activity activity = getActivity();
			if (activity != null) {
				restoreState(activity.getIntent().getExtras());
			}
		}

		// History is loaded from preferences only when restoreState supplied no list, after it may
		// have set the key. TextWithTokensEditorFragment overrides getTexts to parse the field, so
		// it never returns null there and no loading happens.
		if (getTexts() == null) {
			initTexts();
		}

		// Applied after restoreState, so text given through setText wins over a restored "text".
		if (pendingText != null) {
			editText.setText(pendingText);
			pendingText = null;
		}

		if (selectAllOnShow) {
			editText.selectAll();
			selectAllOnShow = false;
		}

		return v;
	}

	private void initTexts() {
		// A missing stored list becomes an empty ArrayList, so addText can insert into it.
		setTexts(StringListPrefs.loadList(getActivity(), getPreferencesBaseKey()));
		if (getTexts() == null) {
			setTexts(new ArrayList<>());
		}
	}

	private void persistTexts() {
		// Drops the oldest entries at the end, for example 16 entries with a limit of 15 keeps the
		// first 15. A limit of 0 or less disables trimming.
		if (getMaxSavedTexts() > 0 && texts.size() > getMaxSavedTexts()) {
			texts = texts.subList(0, getMaxSavedTexts());
		}
		Activity activity = getActivity();
		if (activity != null) {
			StringListPrefs.saveList(activity, getPreferencesBaseKey(), getTexts());
		}
	}
	
	public static TextEditorFragment createEditor() {
		return new TextEditorFragment();
	}
	
	/**
	 * Static, so callers can prefill a history without creating a fragment.
	 */
	public static void storeTexts(Context context, String preferencesKey, List<String> texts) {
		StringListPrefs.saveListIfEmpty(context, preferencesKey, texts);
	}

	protected void addText(String text) {
        // Keeps each text once, with the newest first. For example, ["a","b","c"] plus "c" becomes
        // ["c","a","b"], and plus "d" becomes ["d","a","b","c"]. texts must be a modifiable list.
        int index = texts.indexOf(text);
        if (index < 0) {
        	texts.add(0, text);
        } else {
        	texts.add(0, texts.remove(index));
        }
        persistTexts();
	}
	
	public void finishWithResult(int resultCode) {
		// Any code other than RESULT_OK counts as cancel.
		if (resultCode == Activity.RESULT_OK) {
			confirm();
		} else {
			cancel();
		}
		// does nothing if not dialog
		if (getShowsDialog()) {
			dismiss();
		}
	}

	public String getText() {
		return editText.getText().toString();
	}
	
	public int getMaxSavedTexts() {
		return maxSavedTexts;
	}
	
	public String getPreferencesBaseKey() {
		return preferencesBaseKey;
	}
	
	protected String getTextAt(int index) {
		return texts.get(index);
	}
	
	public List<String> getTexts() {
		return texts;
	}
	
	protected void moveToFront(int index) {
		String t = texts.remove(index);
		texts.add(0, t);
		persistTexts();
		// The adapter is set again so the list shows the new order.
		bindAdapter(listView);
	}
	
	/**
	 * Reads the keys that onSaveInstanceState and TextEditorActivity.start write. editText must
	 * already exist, and a "textsList" entry replaces the history.
	 */
	protected void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String s = savedInstanceState.getString("text");
			if (s != null) {
				editText.setText(s);
			}
			s = savedInstanceState.getString("preferencesBaseKey");
			if (s != null) {
				setPreferencesBaseKey(s);
			}
			if (savedInstanceState.containsKey("maxSavedTexts")) {
				setMaxSavedTexts(savedInstanceState.getInt("maxSavedTexts"));
			}
			ArrayList<String> l = savedInstanceState.getStringArrayList("textsList");
			if (l != null) {
				setTexts(l);
			}
		}
	}

	
	public void selectRange(int start, int end) {
		editText.setSelection(start, end);
	}
	
	public void setText(String text) {
		if (editText != null) {
			editText.setText(text);
		}
		// pendingText stays set even when the view exists, so a later createView applies it again
		// over restored text.
		pendingText = text;
	}
	
	public void setMaxSavedTexts(int maxSavedTexts) {
		this.maxSavedTexts = maxSavedTexts;
	}
	
	public void setPreferencesBaseKey(String preferencesBaseKey) {
		this.preferencesBaseKey = preferencesBaseKey;
	}

	public void setTexts(List<String> texts) {
		this.texts = texts;
		bindAdapter(listView);
	}
	
	public TextEditorFragment() {
		setMaxSavedTexts(15);
	}
	
	// Fragment implementation

	@Override
	public void onAttach(Context activity) {
		// The context is the host activity; a failed cast leaves listener null, and confirm and
		// cancel then report nothing.
		super.onAttach(activity);
		selectAllOnShow = true;
		listener = null;
		try {
			listener = (TextEditorCallbacks) activity;
		} catch (ClassCastException e) {
			// the host does not implement the callbacks
		}
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Any button other than positive, including negative, cancels.
		finishWithResult(which == Dialog.BUTTON_POSITIVE ?
				Activity.RESULT_OK : Activity.RESULT_CANCELED);
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The content is built here for the dialog form; onCreateView then returns the default so
		// it is not built twice.
		LayoutInflater inflater = requireActivity().getLayoutInflater();
		View view = createView(inflater, null, savedInstanceState);
		return new AlertDialog.Builder(getActivity())
				.setPositiveButton(R.string.generic_ok, this)
				.setNegativeButton(R.string.generic_verb_cancel, this)
				.setView(view)
				.create();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.text_editor, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (getShowsDialog()) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		return createView(inflater, container, savedInstanceState);
	}

	// OnEditorActionListener implementation
	
	@Override
	public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
		// Done, Go and Search confirm the edit; returning false for other actions leaves them to
		// default handling.
		if (actionId == EditorInfo.IME_ACTION_DONE
			|| actionId == EditorInfo.IME_ACTION_GO
			|| actionId == EditorInfo.IME_ACTION_SEARCH) {
			finishWithResult(Activity.RESULT_OK);
			return true;
		}
		return false;
	}
	
	// OnItemClickListener implementation
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The cursor is placed at the end of the copied text, and the entry then moves to the
		// front of the history.
		editText.setText(getTextAt(position));
		editText.setSelection(editText.getText().length());
		moveToFront(position);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.validate:
			finishWithResult(Activity.RESULT_OK);
			break;
		case R.id.cancel:
			finishWithResult(Activity.RESULT_CANCELED);
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true; 
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("text", getText());
		outState.putString("preferencesBaseKey", getPreferencesBaseKey());
		outState.putInt("maxSavedTexts", getMaxSavedTexts());
		// Copied into an ArrayList because putStringArrayList requires one; in the token subclass,
		// this saves the parsed tokens.
		outState.putStringArrayList("textsList", new ArrayList<>(getTexts()));
	}
}
