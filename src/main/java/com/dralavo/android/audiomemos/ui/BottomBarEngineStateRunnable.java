/*
 * Runnable that turns the engine state set on it into bottom-bar updates: the position display,
 * the seek bar's bookmark markers and a recomputed bar state, using the player set by the caller.
 */
package com.dralavo.android.audiomemos.ui;

import app.memo.BookmarkList;
import app.memo.Memo;

class BottomBarEngineStateRunnable extends EngineStateRunnable {

	final BottomBarFragment fragment;

	BottomBarEngineStateRunnable(BottomBarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {

		// States arriving while the fragment is not resumed are dropped.
		if (fragment.isResumed() == false)
			return;
		
		// States 1 and 2 only recompute the bar state. States 4 and 5 only refresh the
		// display. State 100 does both and reloads the markers. Any other state does nothing.
		switch (state) {
		case 1:
		case 2:
			break;
		case 4:
		case 5:
			fragment.updatePositionDisplay(false);
			return;
		case 100:
			fragment.updatePositionDisplay(false);
			// The memo is read from the player field that the caller set before running.
			Memo memo = player.getCurrentMemo();
			// With no current memo, an empty list replaces the previous memo's markers.
			if (memo == null)
				fragment.seekBar.setMarkers(new BookmarkList());
			else
				fragment.seekBar.setMarkers(memo.getBookmarks(fragment.getActivity()));
			break;
		default:
			return;
		}
		// Reached only for states 1, 2 and 100, with true as setBarState's second argument.
		fragment.setBarState(fragment.computeBarState(), true);
	}
}
