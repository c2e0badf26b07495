/*
 * Activity that hosts a memo details fragment and a bottom bar over the same database memo list.
 * onCreate loads the memo named in the intent into the details and gives the list to the bar. The
 * host callbacks answer the bar with fixed policies, and item events and new recordings replace
 * the memo shown. A picked date is set on the memo and committed through a one-shot timer after
 * one second.
 */
package com.dralavo.android.audiomemos.ui;

import android.os.Bundle;

import com.dralavo.android.audiomemos.audio.AudioMode;
import com.dralavo.android.audiomemos.audio.AudioServiceHelper;
import com.dralavo.android.audiomemos.util.ActionBarActivity;
import com.dralavo.android.audiomemos.util.DateAndTimePicker;
import com.dralavo.android.audiomemosfree.R;

import app.crashreport.DateTimeListener;
import app.crashreport.PermissionHelper;
import app.memo.DatabaseMemoList;
import app.memo.Memo;
import app.memo.MemoList;
import app.memo.ProductCatalog;
import app.ui.BottomBarHost;

import java.util.Date;
import java.util.Timer;

/**
 * The details of the memo named by the "id" extra above the bottom bar. The "type" extra is the
 * details mode: 0 all rows, 1 opened while recording, 2 a new recording.
 */
public class MemoDetailsActivity extends ActionBarActivity implements BottomBarHost, DateTimeListener {

    private MemoList memos;
    private MemoDetailsFragment details;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entitlements are refreshed before any view is built.
        ProductCatalog.refreshEntitlements();
        memos = DatabaseMemoList.getInstance(this);

        setContentView(R.layout.memo_details_activity);
        // The fragment comes from the layout, so it exists once setContentView returns.
        details = (MemoDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.frag_memo_details);
        // Without an id extra, getStringExtra gives null to findByKey; without a type extra, the
        // mode defaults to 0, all rows.
        details.setMemo(memos.findByKey(getIntent().getStringExtra("id")), getIntent().getIntExtra("type", 0));
        ((BottomBarFragment) getSupportFragmentManager().findFragmentById(R.id.frag_bottom_bar)).setStorage(memos);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onDateChanged(DateAndTimePicker picker, Date date) {
        details.getMemo().setDate(date);
        // Each date change gets its own timer, which the task cancels after its single run.
        Timer timer = new Timer();
        timer.schedule(new MemoDetailsActivityCommitTask(this, memos, timer), 1000);
    }

    /**
     * The host answers below are fixed: no dialogs, no selection, every memo may be deleted and
     * every check is accepted.
     */
    @Override
    public boolean showsDialogs() {
        return false;
    }

    @Override
    public boolean canDelete(Memo memo) {
        return true;
    }

    @Override
    public boolean hasSelection() {
        return false;
    }

    @Override
    public boolean onItemChecked(Memo memo, boolean checked) {
        return true;
    }

    @Override
    public void onItemEvent(Memo memo, int event) {
        openMemo(memo, event);
    }

    @Override
    public boolean shouldCreateMemo(Memo memo) {
        // A memo is created only when none is given.
        return memo == null;
    }

    /**
     * A new recording made here replaces the memo shown.
     */
    @Override
    public void openMemo(Memo memo, int type) {
        details.setMemo(memo, type);
    }

    @Override
    public boolean isRecorderMode() {
        // Recorder mode follows the shared helper's current type, not anything held by this
        // activity.
        return AudioServiceHelper.getInstance(this).getType() == AudioMode.Recorder;
    }

    @Override
    public boolean showsPlayer(Memo memo, boolean started) {
        // The player is shown for any non-null memo, whatever the value of started.
        return memo != null;
    }
}
