/*
 * Hosts the memo list above the bottom bar and wires one shared MemoList into both during
 * onCreate, then answers their host callbacks. Startup order matters: preferences are initialised
 * and entitlements refreshed before the database list is obtained. onResume asks the list to
 * rescan. onPause hands a commit to a one-shot timer that fires a second later. Item events start
 * MemoDetailsActivity with the memo's uid and the event type. createMemo clears the service's
 * current memo and starts a recording through the bottom bar.
 */
package com.dralavo.android.audiomemos.ui;

import android.content.Intent;
import android.os.Bundle;

import com.dralavo.android.audiomemos.audio.AudioMode;
import com.dralavo.android.audiomemos.audio.AudioServiceHelper;
import com.dralavo.android.audiomemos.util.ActionBarActivity;
import com.dralavo.android.audiomemosfree.R;

import app.crashreport.PermissionHelper;
import app.memo.DatabaseMemoList;
import app.memo.Memo;
import app.memo.MemoList;
import app.memo.PreferencesStore;
import app.memo.ProductCatalog;
import app.ui.ActionBarColorController;
import app.ui.BottomBarHost;
import app.ui.ListHost;
import app.ui.MemoDialogs;

import java.util.Timer;

/**
 * The launcher: the memo list above the bottom bar. A memo opens in MemoDetailsActivity.
 */
public class MemoListActivity extends ActionBarActivity implements ListHost, BottomBarHost {

    static {
        // This runs in a static initializer, so the callbacks class is registered before the first
        // instance of this activity is created.
        ActionBarActivity.setCallbacksClass(ActionBarColorController.class);
    }

    private MemoList memos;
    private BottomBarFragment bottomBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // the service, which also sets the store up, is created only once the player binds it
        PreferencesStore.init(this);
        ProductCatalog.refreshEntitlements();
        // The same list instance goes to the list fragment and to the bottom bar below, so both
        // work on one set of memos.
        memos = DatabaseMemoList.getInstance(this, MemoDialogs.getPresenter(this));

        setContentView(R.layout.memo_list_activity);
        ((MemoListFragment) getSupportFragmentManager().findFragmentById(R.id.frag_memo_list)).setMemos(memos);
        bottomBar = (BottomBarFragment) getSupportFragmentManager().findFragmentById(R.id.frag_bottom_bar);
        bottomBar.setStorage(memos);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // picks up memo files added to the storage folders meanwhile
        memos.scheduleUpdate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timer timer = new Timer();
        // The commit does not run during onPause. It runs one second later on the timer's own
        // thread, and the task cancels the timer once it has run.
        timer.schedule(new MemoListCommitTask(this, memos, timer), 1000);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Memos open full screen, not as dialogs.
     */
    @Override
    public boolean showsDialogs() {
        return false;
    }

    /**
     * The list has no controls of its own to switch off.
     */
    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public boolean canDelete(Memo memo) {
        // Every memo may be deleted from this screen.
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

    /**
     * A new memo is a new recording, also while the player holds another memo.
     */
    @Override
    public void createMemo() {
        // Order matters here. The current memo is cleared first, so the bottom bar's record
        // handler runs with no memo held by the service.
        AudioServiceHelper.getInstance(this).setCurrentMemo(null);
        bottomBar.onRecordClick(null);
    }

    /**
     * The list and the bottom bar show the selection themselves.
     */
    @Override
    public void onMemoSelected(Memo memo) {
    }

    @Override
    public boolean shouldCreateMemo(Memo memo) {
        // This is true only for null. An existing memo never triggers creation.
        return memo == null;
    }

    @Override
    public void openMemo(Memo memo, int type) {
        // memo must be non-null here. The details screen receives its uid under "id" and the event
        // under "type".
        startActivity(new Intent(this, MemoDetailsActivity.class).putExtra("id", memo.getUid()).putExtra("type", type));
    }

    @Override
    public boolean isRecorderMode() {
        // This is true only while the shared audio service reports recorder mode.
        return AudioServiceHelper.getInstance(this).getType() == AudioMode.Recorder;
    }

    @Override
    public boolean showsPlayer(Memo memo, boolean started) {
        // A player is shown for any non-null memo, whether or not playback has started.
        return memo != null;
    }
}
