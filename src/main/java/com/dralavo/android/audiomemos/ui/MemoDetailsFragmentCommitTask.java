/*
 * A one-shot timer task that asks the memo list to schedule a commit, but only while the fragment
 * has a player that is not playing, and then stops its own timer.
 */
package com.dralavo.android.audiomemos.ui;

import app.memo.MemoList;

import java.util.Timer;
import java.util.TimerTask;

class MemoDetailsFragmentCommitTask extends TimerTask
{
	final MemoDetailsFragment fragment;
	
	final MemoList target;

	/**
	 * This is the timer that runs this task. Cancelling it from inside run lets this run finish as
	 * the last one and ends that timer.
	 */
	final Timer timer;
	
	MemoDetailsFragmentCommitTask(MemoDetailsFragment fragment, MemoList target, Timer timer) {
		this.fragment = fragment;
		this.target = target;
		this.timer = timer;
	}

	@Override
	public void run() {
		// The commit is skipped when there is no player or it is playing. The timer is cancelled
		// either way, so a skipped commit is not retried by this timer.
		if (fragment.player != null && !fragment.player.isPlaying())
			target.scheduleCommit();
		timer.cancel();
	}
}
