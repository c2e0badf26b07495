package com.dralavo.android.audiomemos.ui;

import java.util.TimerTask;

class BottomBarRefreshTask extends TimerTask
{
	final BottomBarFragment fragment;

	BottomBarRefreshTask(BottomBarFragment fragment) {
		this.fragment = fragment;
	}

	private void refreshView() {
		fragment.cancelAddDescription();
	}

	@Override
	public void run() {
		// Posted so that cancelAddDescription runs on the UI thread.
		fragment.uiHandler.post(
			BottomBarRefreshTask.this::refreshView
		);
	}
}
