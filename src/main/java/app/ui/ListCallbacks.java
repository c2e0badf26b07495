package app.ui;

import app.memo.Memo;

/**
 * Notified when a memo row's details button or star is clicked.
 */
public interface ListCallbacks {
    void onDetailsClicked(Memo item);
    void onStarClicked(Memo item);
}
