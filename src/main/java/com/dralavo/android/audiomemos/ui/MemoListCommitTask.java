/*
 * Moves the memo list's commit off the pause path. The task runs once on its own timer and then
 * cancels that timer so the timer's thread ends.
 */
package com.dralavo.android.audiomemos.ui;

import java.util.Timer;
import java.util.TimerTask;

import app.memo.MemoList;

/**
 * One-shot task: it schedules a commit of the memo list, then cancels its own timer.
 */
class MemoListCommitTask extends TimerTask {

    final MemoListActivity activity;
    final MemoList memos;
    final Timer timer;

    MemoListCommitTask(final MemoListActivity activity, final MemoList memos, final Timer timer) {
        super();
        this.activity = activity;
        this.memos = memos;
        this.timer = timer;
    }

    @Override
    public void run() {
        memos.scheduleCommit();
        // Cancelling from inside the task lets this run complete, and no further runs follow.
        timer.cancel();
    }
}
