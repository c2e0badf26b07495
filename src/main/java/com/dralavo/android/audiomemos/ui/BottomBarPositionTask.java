/*
 * Timer task that refreshes the fragment's position display on each run, passing true to
 * updatePositionDisplay, where the engine-state path passes false.
 */
package com.dralavo.android.audiomemos.ui;

import java.util.TimerTask;

class BottomBarPositionTask extends TimerTask
{
	final BottomBarFragment fragment;

	BottomBarPositionTask(BottomBarFragment fragment) {
		this.fragment = fragment;
	}

	private void updatePosition() {
		fragment.updatePositionDisplay(true);
	}

	@Override
	public void run() {
		// Posted to uiHandler because the timer thread must not touch views.
		fragment.uiHandler.post(
			BottomBarPositionTask.this::updatePosition
		);
	}
}
