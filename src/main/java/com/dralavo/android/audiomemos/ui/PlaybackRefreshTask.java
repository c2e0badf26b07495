package com.dralavo.android.audiomemos.ui;

import java.util.TimerTask;

class PlaybackRefreshTask extends TimerTask {
	final MemoDetailsAdapter owner;

	PlaybackRefreshTask(MemoDetailsAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Calls refresh directly on the timer thread, not through a handler.
		owner.refresh();
	}
}
