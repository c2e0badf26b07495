/*
 * Timer task that, after the delay its creator sets, calls scheduleCommit on the memo list.
 */
package com.dralavo.android.audiomemos.ui;

import app.memo.MemoList;

import java.util.Timer;
import java.util.TimerTask;

class MemoDetailsActivityCommitTask extends TimerTask
{
	final MemoDetailsActivity activity;
	
	final MemoList target;

	/**
	 * The task's own timer, so cancelling it stops the timer's thread once this run ends.
	 */
	final Timer timer;
	
	MemoDetailsActivityCommitTask(MemoDetailsActivity activity, MemoList target, Timer timer) {
		this.activity = activity;
		this.target = target;
		this.timer = timer;
	}

	@Override
	public void run() {
		// One-shot: schedules the commit, then cancels the owning timer so nothing else on it
		// runs.
		target.scheduleCommit();
		timer.cancel();
	}
}
