package com.dralavo.android.audiomemos.ui;

import java.util.TimerTask;

class BottomBarShowControlsTask extends TimerTask
{
	final BottomBarFragment fragment;

	BottomBarShowControlsTask(BottomBarFragment fragment) {
		this.fragment = fragment;
	}

	private void showControls() {
		fragment.updatePositionDisplay(true);
	}

	@Override
	public void run() {
		// Posted to uiHandler because the timer thread must not touch views.
		fragment.uiHandler.post(
			BottomBarShowControlsTask.this::showControls
		);
	}
}
