/*
 * Lists the bookmarks of one selected memo, embedded in an activity or shown as a dialog. The memo
 * is identified by selectedId and looked up in the memo store; its bookmark list becomes the
 * adapter's source, set directly if the adapter exists or kept in filter until onActivityCreated
 * builds the adapter. A tapped bookmark seeks the player while it is in Player mode and otherwise
 * goes to the host. The player listener is registered between onStart and onStop.
 */
package com.dralavo.android.audiomemos.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import app.memo.Bookmark;
import app.memo.BookmarkList;
import app.memo.DatabaseMemoList;
import app.memo.Memo;
import app.memo.MemoList;
import app.ui.BookmarkListAdapter;
import app.ui.BookmarkSelectionListener;
import app.ui.ItemActionListener;

import com.dralavo.android.audiomemos.audio.AudioEngine;
import com.dralavo.android.audiomemos.audio.AudioMode;
import com.dralavo.android.audiomemos.audio.AudioServiceHelper;
import com.dralavo.android.audiomemos.audio.StateListener;
import com.dralavo.android.audiomemosfree.R;

public class BookmarkListFragment extends DialogFragment implements
		StateListener, BookmarkSelectionListener, AdapterView.OnItemClickListener
{
	private ItemActionListener host;

	private MemoList store;
	BookmarkList filter;
	private BookmarkListAdapter adapter;
	ListView listView;

	private String selectedId;
	private AudioServiceHelper player;

	private View buildView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.bookmark_list_fragment, container, false);

		listView = v.findViewById(R.id.list);
		listView.setCacheColorHint(0);
		listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
		// Multiple-choice modal mode lets a long press start an action mode handled by
		// BookmarkListActionModeCallback.
		listView.setMultiChoiceModeListener(new BookmarkListActionModeCallback(this));

		final TextView emptyView = v.findViewById(R.id.empty);
		emptyView.setText(getResources().getText(R.string.bookmark_list_empty));
		listView.setEmptyView(emptyView);
		listView.setOnItemClickListener(this);
		return v;
	}

	/**
	 * May run before the adapter exists; filter keeps the list so onActivityCreated can hand it to
	 * the new adapter.
	 */
	private void setFilter(BookmarkList bookmarks) {
		this.filter = bookmarks;
		if (adapter != null) {
			adapter.setSource(filter);
		}
	}

	public Memo getSelectedMemo() {
		return (store != null) ? store.findByKey(selectedId): null;
	}

	@Override
	public void onItemSelected(@NonNull Bookmark bookmark) {
		host.onItemAction(bookmark, getSelectedMemo());
	}

	protected void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			String id = savedInstanceState.getString("id");
			if (id != null)
				loadMemo(id);
		}
	}

	/**
	 * Only updates the list when store is set and the memo is found; an unknown id leaves the
	 * previous list in place.
	 */
	public void loadMemo(String id) {
		selectedId = id;
		if (store != null) {
			Memo memo = store.findByKey(selectedId);
			if (memo != null)
				setFilter(memo.getBookmarks(getActivity()));
		}
	}

	public void selectMemo(final @Nullable Memo memo) {
		setSelectedId((memo != null) ? memo.getUid(): null);
	}

	public void setSelectedId(@Nullable String id) {
		selectedId = id;
		loadMemo(id);
	}

	public void setStore(@NonNull MemoList store) {
		this.store = store;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		player = AudioServiceHelper.getInstance(getActivity());
		final Activity activity = getActivity();
		// The adapter is built once per view; onDestroyView clears it so the next view gets a
		// fresh one.
		if (adapter == null && activity != null) {
			adapter = new BookmarkListAdapter(activity, filter, this);
		}

		listView.setAdapter(adapter);
		listView.setCacheColorHint(0);
		listView.setMultiChoiceModeListener(new BookmarkListActionModeCallback(this));

		// Without saved state, the "id" extra of the activity's intent selects the memo, matching
		// what BookmarkListActivity.start puts there.
		if (savedInstanceState == null && activity != null) {
			savedInstanceState = activity.getIntent().getExtras();
		}

		restoreState(savedInstanceState);
	}

	@Override
	public void onAttach(@NonNull Context activity) {
		super.onAttach(activity);

		try {
			// The host receives onItemAction when a bookmark is chosen outside Player mode; a host
			// of the wrong type fails at attach with a message naming the activity.
			host = (ItemActionListener)activity;
		}
		catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement BookmarkListFragmentManager");
		}
		// Replaces any store given earlier through setStore with the shared database instance.
		store = DatabaseMemoList.getInstance(getActivity());
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		LayoutInflater inflater = requireActivity().getLayoutInflater();
		View v = buildView(inflater, null, savedInstanceState);

		return new AlertDialog.Builder(getActivity())
				.setView(v)
				.setTitle(R.string.bookmark_list_activity_title)
				.create();
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getShowsDialog()) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}

		return buildView(inflater, container, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		player.removeListener(this);
		// Detaching the source before dropping the adapter leaves it holding no bookmark list.
		adapter.setSource(null);
		adapter = null;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		final Bookmark bookmark = adapter.getItem(position);
		// While the player is in Player mode, tapping a bookmark jumps playback to its position;
		// in any other mode it is treated as opening the bookmark.
		if (player.getType() == AudioMode.Player) {
			// Seek to item
			player.seekTo(bookmark.getPosition());
		} else {
			onItemSelected(bookmark);
		}
	}

	@Override
	public void onEngineState(@NonNull AudioEngine engine, int state) {
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle contents) {
		super.onSaveInstanceState(contents);
		// Only the memo id is saved; restoreState reloads the bookmark list from the store.
		if (selectedId != null)
			contents.putString("id", selectedId);
	}

	@Override
	public void onStart() {
		super.onStart();
		player.addListener(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		player.removeListener(this);
	}
}
