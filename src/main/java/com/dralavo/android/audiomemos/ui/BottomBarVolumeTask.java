package com.dralavo.android.audiomemos.ui;

import app.memo.PreferencesStore;

import java.util.TimerTask;

class BottomBarVolumeTask extends TimerTask {
	
	final BottomBarFragment fragment;

	BottomBarVolumeTask(BottomBarFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		double rate = fragment.audioController.getRate();
		// Rewinds only at an exact rate of 1.0. The negated preference value skips backward.
		if (rate == 1.0)
			fragment.audioController.seekBy2(-PreferencesStore.getInstance2().getRewindSeconds());
	}
}
