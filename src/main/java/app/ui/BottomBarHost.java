/*
 * Callbacks the bottom bar calls on its host activity, on top of the per-memo callbacks it
 * inherits.
 */
package app.ui;

import app.memo.Memo;

/**
 * The activity that hosts the bottom bar: it decides what the bar shows and opens memos for it.
 */
public interface BottomBarHost extends MemoItemCallbacks {
    boolean shouldCreateMemo(Memo memo);

    void openMemo(Memo memo, int type);

    boolean isRecorderMode();

    boolean showsPlayer(Memo memo, boolean started);
}
