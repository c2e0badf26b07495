/*
 * Timer task that moves playback forward by passing the negated rewind seconds from preferences to
 * rewindBy.
 */
package com.dralavo.android.audiomemos.ui;

import app.memo.PreferencesStore;

import java.util.TimerTask;

class BottomBarForwardTask extends TimerTask {
	
	final BottomBarFragment fragment;

	BottomBarForwardTask(BottomBarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		// Example: with rewind set to 5 seconds, rewindBy gets -5.
		double rate = fragment.audioController.getRate();
		// Only at an exact rate of 1.0, where the speed did not change, the negated preference value
		// skips ahead.
		if (rate == 1.0)
			fragment.audioController.rewindBy(-PreferencesStore.getInstance().getRewindSeconds());
	}
}
