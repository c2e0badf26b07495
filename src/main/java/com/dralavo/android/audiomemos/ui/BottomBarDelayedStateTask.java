/*
 * Timer task that, once its delay ends, applies the bar state fixed at construction, passing false
 * as applyBarState's second argument.
 */
package com.dralavo.android.audiomemos.ui;

import java.util.TimerTask;

class BottomBarDelayedStateTask extends TimerTask {

	final BottomBarFragment fragment;
	
	/**
	 * The state to apply, fixed when the task is created.
	 */
	final int state;
	
	BottomBarDelayedStateTask(BottomBarFragment fragment, int state) {
		this.fragment = fragment;
		this.state = state;
	}

	private void applyState(int state) {
		fragment.applyBarState(state, false);
	}

	@Override
	public void run() {
		// TimerTask runs off the UI thread, so the bar update is posted. The state is the one
		// fixed at construction.
		fragment.uiHandler.post(
            () -> BottomBarDelayedStateTask.this.applyState(state)
		);
	}
}
