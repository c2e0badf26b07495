package app.ui;

import app.memo.Memo;

/**
 * Lets a memo list item query and report sharing, deletion and selection.
 */
public interface MemoItemCallbacks {
    boolean canShare();

    boolean canDelete(Memo item);

    boolean hasSelection();

    boolean onItemChecked(Memo item, boolean isChecked);

    void onItemEvent(Memo item, int eventCode);
}
