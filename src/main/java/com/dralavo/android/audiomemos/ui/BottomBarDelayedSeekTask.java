package com.dralavo.android.audiomemos.ui;

import java.util.TimerTask;

class BottomBarDelayedSeekTask extends TimerTask {

	final BottomBarFragment fragment;
	
	final int position;
	
	BottomBarDelayedSeekTask(BottomBarFragment fragment, int position) {
		this.fragment = fragment;
		this.position = position;
	}

	private void seekToPosition(int position) {
		fragment.applyBarState(position, false);
	}

	@Override
	public void run() {
		// TimerTask runs off the UI thread, so the bar update is posted. The position is the one
		// fixed at construction.
		fragment.uiHandler.post(
            () -> BottomBarDelayedSeekTask.this.seekToPosition(position)
		);
	}
}
