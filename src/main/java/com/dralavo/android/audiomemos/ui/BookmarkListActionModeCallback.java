/*
 * Drives the contextual action bar for multi-select in the bookmark list. The subtitle tracks the
 * checked count, and Delete removes each checked bookmark through the fragment's filter, then
 * closes the mode.
 */
package com.dralavo.android.audiomemos.ui;

import android.app.Activity;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.Toast;

import com.dralavo.android.audiomemosfree.R;

import app.memo.Bookmark;

class BookmarkListActionModeCallback implements AbsListView.MultiChoiceModeListener {
	
	final BookmarkListFragment fragment;
	
	BookmarkListActionModeCallback(BookmarkListFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * getQuantityString picks the plural form for the count and also formats the count into the
	 * string.
	 */
	private void updateSubtitle(ActionMode mode) {
		int count = fragment.listView.getCheckedItemCount();
		String subtitle = 
				fragment.getResources().getQuantityString(R.plurals.bookmark_list_title_items_selected, count, count);
		// With zero checked items the subtitle is cleared rather than showing a "0 selected"
		// string.
		if (count != 0)
			mode.setSubtitle(subtitle);
        else
        	mode.setSubtitle(null);
	}

	/**
	 * Returns true for every item, so menu clicks are treated as handled even when the item is not
	 * Delete.
	 */
	@Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		int count = fragment.listView.getCheckedItemCount();
		
        switch (item.getItemId()) {
            case R.id.delete:
	    		// The toast uses the count read before deletion, so it reports how many bookmarks
	    		// were removed.
	    		String toastText = 
	    				fragment.getResources().getQuantityString(R.plurals.bookmark_list_toast_deleted, count, count);
				Toast.makeText(fragment.getActivity(), toastText, Toast.LENGTH_SHORT).show();
		        // The list adapter's item ids are the low bits of each bookmark's uid, which
		        // findByUidLowBits maps back to the bookmark.
		        long[] items = fragment.listView.getCheckedItemIds();
		        for (long id: items) {
		        	Bookmark bookmark = fragment.filter.findByUidLowBits(id);
		        	fragment.filter.removeBookmark(bookmark);
		        }
                mode.finish();
                break;
        }
        return true;
    }

    /**
     * Returning false when the fragment is detached stops the action mode from starting.
     */
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    	Activity activity = fragment.getActivity();
    	if (activity == null)
    		return false;
    	MenuInflater inflater = activity.getMenuInflater();
    	inflater.inflate(R.menu.bookmark_list_select, menu);
    	mode.setTitle(R.string.bookmark_list_title_do_select);
		updateSubtitle(mode);
    	return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
    }

	/**
	 * Every check or uncheck refreshes the subtitle count.
	 */
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		updateSubtitle(mode);
	}

    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    	return true;
    }
}
