/*
 * A timer task that asks its adapter to refresh each time the timer fires it, whether once or on a
 * repeating schedule set by the caller.
 */
package com.dralavo.android.audiomemos.ui;

import java.util.TimerTask;

class MemoDetailsRefreshTask extends TimerTask {
	final MemoDetailsAdapter owner;

	MemoDetailsRefreshTask(MemoDetailsAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// Calls refresh directly on the timer thread, not through a handler.
		owner.refresh();
	}
}
