/*
 * List fragment that shows one memo's details through MemoDetailsAdapter and routes row taps to
 * editors. The memo and mode may be set before the adapter exists; onActivityCreated builds the
 * adapter and the player and then applies them again. Title and tag edits come back through
 * onActivityResult, and each change is followed by a commit task on a one-second timer.
 */
package com.dralavo.android.audiomemos.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.ListFragment;

import com.dralavo.android.audiomemos.audio.AudioServiceHelper;
import com.dralavo.android.audiomemos.util.DateAndTimePicker;
import com.dralavo.android.audiomemos.util.TextEditorActivity;
import com.dralavo.android.audiomemos.util.TextWithTokensEditorActivity;

import app.crashreport.LongFilter;
import app.memo.DatabaseMemoList;
import app.memo.Memo;
import app.memo.TagList;

import java.util.Arrays;
import java.util.Timer;
import java.util.stream.Collectors;

/**
 * The rows of MemoDetailsAdapter for one memo. A tap on the title, date or tags row opens its
 * editor; the edit is saved to the memo's file once the player is idle.
 */
public class MemoDetailsFragment extends ListFragment {
    static LongFilter features;

    AudioServiceHelper player;
    private MemoDetailsAdapter adapter;
    private Memo memo;
    private int mode;

    public Memo getMemo() {
        return memo;
    }

    /**
     * Mode 0 shows the memo in the player; other modes leave the player to the recording.
     */
    public void setMemo(Memo memo, int mode) {
        // Fields are stored first so onActivityCreated can apply them again when this is called
        // early.
        this.memo = memo;
        this.mode = mode;
        // Before onActivityCreated, adapter and player are null, so only the fields are kept.
        if (adapter != null) {
            adapter.setMemo(memo);
            adapter.setDetailsMode(mode);
        }
        // Example: mode 2, a new recording, leaves the player's current memo unchanged.
        if (player != null && mode == 0)
            player.setCurrentMemo(memo);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        player = AudioServiceHelper.getInstance(getActivity());
        adapter = new MemoDetailsAdapter(getActivity());
        setListAdapter(adapter);
        setMemo(memo, mode);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The row id picks the editor; the request codes 0 and 2 passed to the editors are matched
        // in onActivityResult, and any other row is ignored.
        switch ((int) id) {
            case 0:
                TextEditorActivity.start(this, memo.getTitle(), null, 0, false);
                break;
            case 1:
                DateAndTimePicker picker = new DateAndTimePicker();
                picker.setDate(memo.getDate());
                picker.show(getParentFragmentManager(), "date_picker");
                break;
            case 2:
                TextWithTokensEditorActivity.startWithTokens(this, memo.getTags(), null, 2, false);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The editor's Up returns RESULT_OK with no data: nothing changed.
        if (resultCode != Activity.RESULT_OK || data == null)
            return;
        String text = data.getStringExtra("text");
        // Request 0 comes from the title row and 2 from the tags row; blank tag text gives an
        // empty TagList, and any other code changes nothing but still schedules a commit.
        if (requestCode == 0)
            memo.setTitleForFile(text, getActivity());
        else if (requestCode == 2)
            // The tokens editor hands back its plain line, "a, b", split at unescaped commas; an
            // escaped comma, as in "a\, b", stays in its tag as a plain comma.
            memo.setTags(text.trim().isEmpty() ? new TagList()
                    : Arrays.stream(text.trim().split("\\s*(?<!\\\\),\\s*")).map(tag -> tag.replace("\\,", ","))
                            .collect(Collectors.toList()));
        // Each edit gets a fresh timer, which is handed with the database list to the commit task
        // that runs after one second.
        Timer timer = new Timer();
        timer.schedule(new MemoDetailsFragmentCommitTask(this, DatabaseMemoList.getInstance(getActivity()), timer), 1000);
    }
}
