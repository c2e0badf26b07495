package app.ui;

import app.memo.Memo;

/**
 * Lets a memo list item query and report dialogs, deletion and selection.
 */
public interface MemoItemCallbacks {
    boolean showsDialogs();

    boolean canDelete(Memo item);

    boolean hasSelection();

    boolean onItemChecked(Memo item, boolean isChecked);

    void onItemEvent(Memo item, int eventCode);
}
