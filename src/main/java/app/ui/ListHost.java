/*
 * Combines dialog and per-memo callbacks with memo creation and selection for the list screen.
 */
package app.ui;

import app.memo.Memo;

/**
 * The activity that hosts the memo list: it creates memos and hears of selected and changed ones.
 */
public interface ListHost extends DialogHost, MemoItemCallbacks {
    void createMemo();

    void onMemoSelected(Memo memo);
}
