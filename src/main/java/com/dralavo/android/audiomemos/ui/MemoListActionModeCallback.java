/*
 * Runs the contextual action mode for multi-select in the memo list. Entering the mode stops
 * playback and clears the current selection. Each check change refreshes the subtitle and the
 * share intent. Share and Delete act on the memos resolved from the checked positions and ids.
 */
package com.dralavo.android.audiomemos.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.ShareActionProvider;

import com.dralavo.android.audiomemosfree.R;

import app.memo.Memo;

import app.ui.MemoDialogs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class MemoListActionModeCallback implements AbsListView.MultiChoiceModeListener
{
	/**
	 * Taken from the share menu item when the mode is created. It stays null until then, and
	 * updateShareIntent skips it while it is null.
	 */
	private ShareActionProvider shareProvider;

	final MemoListFragment fragment;

	MemoListActionModeCallback(MemoListFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Dialog-button callback that closes the action mode whichever button was pressed.
	 */
	private static void dismissAndFinish(ActionMode mode, DialogInterface dialog, int whichButton) {
		mode.finish();
	}
	
	/**
	 * Pairs checked positions, in ascending order, with checked ids in their order. For example,
	 * positions {2: true, 5: false, 7: true} with ids [a, b] pair 2 with a and 7 with b.
	 */
	private Collection getCheckedItems() {
        SparseBooleanArray checked = fragment.getListView().getCheckedItemPositions();
        long[] ids = fragment.getListView().getCheckedItemIds();
        List items = new ArrayList(ids.length);
        // The SparseBooleanArray may keep entries that are now false, so only true entries consume
        // an id, and n never runs past the ids array.
        for (int i = 0, n = 0; i < checked.size(); i++) {
            if (n < ids.length && checked.valueAt(i)) {
                Memo m = fragment.memos.get(checked.keyAt(i));
                // If the memo at that position no longer carries the expected id, for instance
                // because the list changed, it is looked up by id instead.
                if (m.getUuidLeastBits() != ids[n])
                    m = fragment.memos.findByUuidLeastBits(ids[n]);
                items.add(m);
                n++;
            }
        }
        return items;
	}
	
	private void updateShareIntent(Intent shareIntent) {
		if (shareProvider != null)
			shareProvider.setShareIntent(shareIntent);
	}
	
    /**
     * Clears the subtitle when nothing is checked, as the bookmark list does.
     */
    private void updateSubtitle(ActionMode mode) {
		int count = fragment.getListView().getCheckedItemCount();
		String subtitle = fragment.getResources().getQuantityString(R.plurals.memo_list_title_items_selected, count, count);
		if (count != 0)
			mode.setSubtitle(subtitle);
        else
        	mode.setSubtitle(null);
    }

	@Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
	        case R.id.share:
	        	MemoDialogs.shareMemos(fragment.getActivity(), getCheckedItems());
	        	break;
	        case R.id.delete:
	        	// When confirmDelete returns null the mode is finished at once. Otherwise the mode
	        	// ends through the listener passed in, when that listener is invoked.
	        	Collection items = getCheckedItems();
	        	if (MemoDialogs.confirmDelete(fragment.getActivity(), items, (dialog, which) -> MemoListActionModeCallback.dismissAndFinish(mode, dialog, which)) == null)
	        		mode.finish();
	        	break;
        }
        return true;
    }

    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
    	Activity activity = fragment.getActivity();
    	if (activity == null)
    		return false;
    	MenuInflater inflater = activity.getMenuInflater();
    	inflater.inflate(R.menu.memo_list_select, menu);
    	mode.setTitle(R.string.memo_list_title_do_select);
    	updateSubtitle(mode);
    	MenuItem shareMI = menu.findItem(R.id.share);
    	// Keeps the provider so that later check changes can swap in a fresh share intent.
    	this.shareProvider = (ShareActionProvider) shareMI.getActionProvider();

    	// Tints both menu icons, but only when the icon exists.
    	Drawable icon = shareMI.getIcon();
    	if (icon != null)
			icon.setTint(fragment.getResources().getColor(R.color.generic_image_button_color));
    	MenuItem deleteMI = menu.findItem(R.id.delete);
    	icon = deleteMI.getIcon();
    	if (icon != null)
			icon.setTint(fragment.getResources().getColor(R.color.generic_image_button_color));
    	return true;
    }

    public void onDestroyActionMode(ActionMode mode) {
    }

	/**
	 * Rebuilds the share intent from the full checked set on every change, so sharing always
	 * matches the current selection.
	 */
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		updateSubtitle(mode);
		Collection items = getCheckedItems();
		Intent shareIntent = MemoDialogs.createShareIntent(fragment.getActivity(), items);
		updateShareIntent(shareIntent);
	}

    /**
     * Stops playback and disables the fragment's listener while selecting, so taps check items
     * instead of playing memos.
     */
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
    	fragment.player.stop();
		fragment.player.setCurrentMemo(null);
		fragment.setSelectedMemo(null);
		fragment.listener.setEnabled(false);
    	return true;
    }

}
