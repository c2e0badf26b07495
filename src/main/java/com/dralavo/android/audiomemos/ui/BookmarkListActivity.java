/*
 * Shows the bookmarks of one memo inside a full activity hosting a BookmarkListFragment, or opens
 * that fragment as a dialog when start is called with browse set. The activity is the fragment's
 * ItemActionListener and bottom-bar host: it answers the listener queries with fixed values and
 * turns a chosen bookmark into a request to open its details.
 */
package com.dralavo.android.audiomemos.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.memo.Bookmark;
import app.memo.DatabaseMemoList;
import app.memo.Memo;
import app.ui.BottomBarHost;
import app.ui.ItemActionListener;

import com.dralavo.android.audiomemos.util.ActionBarActivity;
import com.dralavo.android.audiomemosfree.R;

public class BookmarkListActivity extends ActionBarActivity implements ItemActionListener, BottomBarHost
{
	/**
	 * With browse set, the list is shown as a dialog fragment over the given activity and the memo
	 * is selected directly; otherwise this activity is launched with the memo uid in the "id"
	 * extra, which the fragment reads back in restoreState.
	 */
	static public void start(FragmentActivity activity, Memo memo, boolean browse) {
		if (browse) {
			BookmarkListFragment dialog = new BookmarkListFragment();
			dialog.setStore(DatabaseMemoList.getInstance(activity));
			dialog.selectMemo(memo);
			dialog.show(activity.getSupportFragmentManager(), "bookmark_details_dialog");
		} else {
			Intent intent = new Intent().setClass(activity, BookmarkListActivity.class);
			if (memo != null)
				intent.putExtra("id", memo.getUid());
			activity.startActivity(intent);
		}
	}

	private BookmarkListFragment listFragment;

	/**
	 * This host opens no dialogs and offers no deletion or selection. These methods return fixed
	 * answers.
	 */
	@Override
	public boolean showsDialogs() {
		return false;
	}

	@Override
	public boolean canDelete(@NonNull Memo memo) {
		return false;
	}
	@Override
	public boolean onItemChecked(@NonNull Memo memo, boolean checked) {
		return true;
	}
	@Override
	public boolean hasSelection() {
		return false;
	}
	@Override
	public void onItemEvent(@NonNull Memo memo, int event) {
		// not used
	}
	/**
	 * As bottom-bar host it plays the shown memo and never creates or opens another one.
	 */
	@Override
	public boolean shouldCreateMemo(Memo memo) {
		return false;
	}
	@Override
	public void openMemo(Memo memo, int type) {
		// not used
	}
	@Override
	public boolean isRecorderMode() {
		return false;
	}
	@Override
	public boolean showsPlayer(Memo memo, boolean started) {
		return true;
	}
	@Override
	public void onItemAction(@NonNull Bookmark bookmark, @NonNull Memo memo) {
		// Passes false as the last argument, the same value start's non-dialog path uses for
		// browse.
		BookmarkDetailsActivity.openDetails(this, memo, bookmark, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
		}

		setTitle(R.string.bookmark_list_activity_title);
		setContentView(R.layout.bookmark_list_activity);
		// After recreation the fragment manager still holds the tagged fragment, so it is reused
		// instead of a second one being added to the container.
		listFragment = (BookmarkListFragment) getSupportFragmentManager().findFragmentByTag("BookmarkListFragment");
		if (listFragment == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			listFragment = new BookmarkListFragment();
			ft.add(R.id.container, listFragment, "BookmarkListFragment");
			ft.commit();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.bookmark_list, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (listFragment != null) {
			// Reloads the list from the new intent's "id" extra when the running activity receives
			// another intent.
			listFragment.restoreState(intent.getExtras());
		}
	}

	@Override
	public boolean onOptionsItemSelected(@NonNull MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
}
