package app.ui;

import app.memo.Memo;

/**
 * Notified when a memo changes or is removed.
 */
public interface ListCallbacks {
    void onItemChanged(Memo item);
    void onItemRemoved(Memo item);
}
